/*
 * Turns each query snapshot from the public parking spot query into one list of decoded parking
 * spot data. Missing or undecodable documents are logged and left out, so a single bad document
 * never ends the stream.
 */
package bike.x.shared.service

import bike.x.shared.models.data.ParkingSpotData
import com.splendo.kaluga.logging.debug
import dev.gitlive.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.flow.FlowCollector

internal class PublicParkingSpotCollectionCollector(
    private val collector: FlowCollector<List<ParkingSpotData>>,
    private val service: FirestoreService
) : FlowCollector<QuerySnapshot> {
    override suspend fun emit(value: QuerySnapshot) {
        // The list keeps the snapshot's document order, minus the skipped entries.
        collector.emit(value.documents.mapNotNull {
            if (it.exists) {
                try {
                    // The document id is copied from the snapshot.
                    it.data<ParkingSpotData>().also { parkingSpotData ->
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
