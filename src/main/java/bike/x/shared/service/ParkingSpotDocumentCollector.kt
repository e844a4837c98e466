/*
 * Decodes each single-document snapshot into parking spot data and forwards it downstream. A
 * decode failure is logged and emitted as null, so the stream keeps running and the spot appears
 * as missing.
 */
package bike.x.shared.service

import bike.x.shared.models.data.ParkingSpotData
import com.splendo.kaluga.logging.debug
import dev.gitlive.firebase.firestore.DocumentSnapshot
import kotlinx.coroutines.flow.FlowCollector

internal class ParkingSpotDocumentCollector(
    private val collector: FlowCollector<ParkingSpotData?>,
    private val service: FirestoreService
) : FlowCollector<DocumentSnapshot> {
    override suspend fun emit(value: DocumentSnapshot) {
        val data = try {
            // The Firestore document id is copied from the snapshot.
            value.data<ParkingSpotData>().also {
                it.documentID = value.id
            }
        } catch (e: Exception) {
            debug("Failed to decode ${value.reference.path} $e")
            null
        }
        // Unlike the collection collectors, this one forwards a failed entry as null instead of
        // dropping it.
        collector.emit(data)
    }
}
