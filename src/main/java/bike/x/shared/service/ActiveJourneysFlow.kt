/*
 * Adapts a Firestore snapshot flow into a cold flow of decoded journey lists by handing each
 * collector to a new ActiveJourneysCollector.
 */
package bike.x.shared.service

import bike.x.shared.models.data.JourneyData
import dev.gitlive.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ActiveJourneysFlow(
    private val flow: Flow<QuerySnapshot>,
    private val service: FirestoreService
) :
    Flow<List<JourneyData>> {
    /**
     * Each collect re-subscribes upstream and wraps the downstream collector; nothing is cached
     * between collections.
     */
    override suspend fun collect(collector: FlowCollector<List<JourneyData>>) {
        // Nothing here catches exceptions, so upstream errors and cancellation reach the caller
        // unchanged.
        flow.collect(ActiveJourneysCollector(collector, service))
    } }
