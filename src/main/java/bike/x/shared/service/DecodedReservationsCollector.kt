package bike.x.shared.service

import bike.x.shared.models.data.ReservationData
import com.splendo.kaluga.logging.debug
import dev.gitlive.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.flow.FlowCollector

/**
 * Decodes the documents of each query snapshot into [ReservationData] and stores their document IDs.
 * Documents that no longer exist or fail to decode are logged and skipped.
 * @property downstream FlowCollector<List<ReservationData>>
 * @property firestoreService FirestoreService
 */

@OptIn(ExperimentalStdlibApi::class)
internal class DecodedReservationsCollector(
    private val downstream: FlowCollector<List<ReservationData>>,
    private val firestoreService: FirestoreService,
) : FlowCollector<QuerySnapshot> {

    /**
     * One list per snapshot, even when it is empty or every document was skipped.
     */
    override suspend fun emit(value: QuerySnapshot) {
        downstream.emit(
            value.documents
                .mapNotNull { snapshot ->
                    if (snapshot.exists) {
                        // A document that fails to decode is dropped so it cannot end the whole
                        // flow.
                        try {
                            // The ID comes from the snapshot.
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
