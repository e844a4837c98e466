/*
 * Adapts a Firestore snapshot flow into a flow of changed versus removed journeys, wrapping each
 * collector in a JourneyChangesCollector.
 */
package bike.x.shared.service

import bike.x.shared.models.data.JourneyData
import dev.gitlive.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class JourneyChangesFlow(
    private val flow: Flow<QuerySnapshot>,
    private val service: FirestoreService
) :
    Flow<FirestoreService.ActiveToRemovedDocuments<JourneyData>> {
    /**
     * Emits changes relative to the previous snapshot rather than the full result set, one pair
     * per snapshot.
     */
    override suspend fun collect(collector: FlowCollector<FirestoreService.ActiveToRemovedDocuments<JourneyData>>) {
        // The collector keeps no state between snapshots, so what counts as changed comes entirely
        // from Firestore's documentChanges.
        flow.collect(JourneyChangesCollector(collector, service))
    } }
