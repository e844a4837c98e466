/*
 * Wraps a Firestore snapshot flow so that collecting it yields JourneyData lists decoded by
 * AllJourneysCollector.
 */
package bike.x.shared.service

import bike.x.shared.models.data.JourneyData
import dev.gitlive.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AllJourneysFlow(
    private val flow: Flow<QuerySnapshot>,
    private val service: FirestoreService
) :
    Flow<List<JourneyData>> {
    /**
     * Same pattern as ActiveJourneysFlow: each collect re-subscribes upstream with a fresh
     * collector.
     */
    override suspend fun collect(collector: FlowCollector<List<JourneyData>>) {
        // Runs in the caller's coroutine, so each snapshot is decoded before the next upstream
        // emission is handled.
        flow.collect(AllJourneysCollector(collector, service))
    } }
