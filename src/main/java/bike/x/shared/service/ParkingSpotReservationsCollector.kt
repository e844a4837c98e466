/*
 * Decodes Firestore query snapshots into lists of ReservationData for the wrapped downstream
 * collector, one list per snapshot. ParkingSpotReservationsFlow creates one per collection.
 * Decoding follows the journey collectors: the id is stamped from the snapshot, and missing or
 * undecodable documents are logged and dropped.
 */
package bike.x.shared.service

import bike.x.shared.models.data.ReservationData
import com.splendo.kaluga.logging.debug
import dev.gitlive.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.flow.FlowCollector

@OptIn(ExperimentalStdlibApi::class)
internal class ParkingSpotReservationsCollector(
        private val downstream: FlowCollector<List<ReservationData>>,
        private val firestoreService: FirestoreService,
) : FlowCollector<QuerySnapshot> {

    /**
     * Emits one list per snapshot, possibly empty when all documents are skipped.
     */
    override suspend fun emit(value: QuerySnapshot) {
        // The whole list is built before downstream.emit is called. Example: three documents where
        // the second has a field of the wrong type emit the first and third, in order.
        downstream.emit(
                value.documents
                        .mapNotNull { snapshot ->
                            if (snapshot.exists) {
                                // Decoding errors drop only that document, not the flow.
                                try {
                                    // The document ID is taken from the snapshot.
                                    snapshot.data<ReservationData>()
                                            .also { it.documentID = snapshot.id }
                                } catch (e: Exception) {
                                    debug("Failed to decode ${snapshot.reference.path} $e")
                                    null
                                }
                            } else {
                                debug("Document ${snapshot.id} doesn't exists anymore")
                                null
                            }
                        },
        )
    }
}
