/*
 * Decodes every document in each query snapshot into a list of T and emits one list per snapshot.
 * It reads the full document set of the snapshot rather than only its changes.
 */
package bike.x.shared.service

import bike.x.shared.interfaces.FirestoreIdentifiable
import com.splendo.kaluga.logging.debug
import dev.gitlive.firebase.decode
import dev.gitlive.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.DeserializationStrategy

internal class FetchCollectionSnapshotCollector<T : Any>(
    private val collector: FlowCollector<List<T>>,
    private val service: FirestoreService,
    private val strategy: DeserializationStrategy<T>
) : FlowCollector<QuerySnapshot> {

    override suspend fun emit(value: QuerySnapshot) {
        collector.emit(
            value.documents.mapNotNull { documentSnapshot ->
                @Suppress("TooGenericExceptionCaught")
                if (documentSnapshot.exists) {
                    try {
                        val data = documentSnapshot.android.data
                        // A null result, a missing document or an exception drops that entry and
                        // logs it, so the list can be shorter than the snapshot's documents. Ids
                        // are copied into FirestoreIdentifiable results.
                        decode(strategy, data, TimestampMillis)?.apply {
                            (this as? FirestoreIdentifiable)?.apply {
                                this.documentID = documentSnapshot.id
                            }
                        }
                    } catch (e: Exception) {
                        debug("Failed to decode ${documentSnapshot.reference.path} $e")
                        null
                    }
                } else {
                    debug("Document ${documentSnapshot.id} doesn't exists anymore")
                    null
                }
            }
        )
    }
}
