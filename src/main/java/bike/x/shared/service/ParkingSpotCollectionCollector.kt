/*
 * Adapts a stream of Firestore query snapshots into a stream of parking spot data lists, where
 * each incoming snapshot becomes exactly one emitted list. Documents are decoded in the snapshot's
 * order. Documents that no longer exist, or that fail to decode, are logged and dropped rather
 * than ending the flow.
 */
package bike.x.shared.service

import bike.x.shared.models.data.ParkingSpotData
import com.splendo.kaluga.logging.debug
import dev.gitlive.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.flow.FlowCollector

internal class ParkingSpotCollectionCollector(
    private val collector: FlowCollector<List<ParkingSpotData>>,
    private val service: FirestoreService
) : FlowCollector<QuerySnapshot> {
    override suspend fun emit(value: QuerySnapshot) {
        // An empty snapshot, or one where every document is skipped, still emits an empty list
        // downstream.
        collector.emit(value.documents.mapNotNull {
            if (it.exists) {
                try {
                    // The document id is taken from the snapshot.
                    it.data<ParkingSpotData>()
                        .also { parkingSpotData ->
                            parkingSpotData.documentID = it.id
                        }
                } catch (e: Exception) {
                    debug("Failed to decode ${it.reference.path} $e")
                    null
                }
            } else {
                debug("Document ${it.id} doesn't exists anymore")
                null
            }
        })
    }
}
