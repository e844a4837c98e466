/*
 * Turns a stream of Firestore document snapshots into decoded T values for a downstream collector,
 * forwarding exactly one result per snapshot and null for any snapshot that fails to decode.
 */
package bike.x.shared.service

import bike.x.shared.interfaces.FirestoreIdentifiable
import com.splendo.kaluga.logging.debug
import dev.gitlive.firebase.decode
import dev.gitlive.firebase.firestore.DocumentSnapshot
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.KSerializer

class FetchDocumentSnapshotCollector<T : Any>(
    private val collector: FlowCollector<T?>,
    private val service: FirestoreService,
    private val serializer: KSerializer<T>,
) : FlowCollector<DocumentSnapshot> {
    override suspend fun emit(value: DocumentSnapshot) {
        val decoded = try {
            val data = value.android.data
            decode(
                serializer,
                data,
                TimestampMillis,
            ).apply {
                // Copies the snapshot ID onto identifiable results, since the decoded data map
                // does not carry it.
                if (this is FirestoreIdentifiable) documentID = value.id
            }
        } catch (e: Exception) {
            debug("Failed to decode ${value.reference.path} $e")
            null
        }
        collector.emit(decoded)
    }
}
