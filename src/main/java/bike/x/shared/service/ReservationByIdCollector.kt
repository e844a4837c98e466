/*
 * Decodes each incoming document snapshot into a ReservationData and passes it to the wrapped
 * collector.
 */
package bike.x.shared.service

import bike.x.shared.models.data.ReservationData
import com.splendo.kaluga.logging.debug
import dev.gitlive.firebase.firestore.DocumentSnapshot
import kotlinx.coroutines.flow.FlowCollector

internal class ReservationByIdCollector(
    private val collector: FlowCollector<ReservationData?>,
    private val service: FirestoreService
) : FlowCollector<DocumentSnapshot> {

    override suspend fun emit(value: DocumentSnapshot) {
        collector.emit(
            try {
                val document = value.data<ReservationData>()
                // The snapshot's ID is written onto the decoded object after decoding.
                document.documentID = value.id
                document
            } catch (e: Exception) {
                debug("Failed to decode ${value.reference.path} $e")
                null
            }
        )
    }
}
