/*
 * Turns each Firestore query snapshot into one ActiveToRemovedDocuments value for the downstream
 * collector. The snapshot's document changes are split by type: changes not of type REMOVED form
 * the active list, and REMOVED ones form the removed list. Both lists decode each document with
 * the given strategy and drop any entry that cannot be decoded.
 */
package bike.x.shared.service

import bike.x.shared.interfaces.FirestoreIdentifiable
import com.splendo.kaluga.logging.debug
import dev.gitlive.firebase.decode
import dev.gitlive.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.DeserializationStrategy

internal class FetchCollectionChangesSnapshotCollector<T : Any>(
    private val collector: FlowCollector<FirestoreService.ActiveToRemovedDocuments<T>>,
    private val service: FirestoreService,
    private val strategy: DeserializationStrategy<T>
) : FlowCollector<QuerySnapshot> {

    /**
     * Example: changes ADDED a, MODIFIED b and REMOVED c give active [a, b] and removed [c], minus
     * any document that does not exist or fails to decode.
     */
    override suspend fun emit(value: QuerySnapshot) {
        // Documents that were added or modified
        val active = value.documentChanges.mapNotNull { if (it.type != com.google.firebase.firestore.DocumentChange.Type.REMOVED) it.document else null }.mapNotNull { documentSnapshot ->
            @Suppress("TooGenericExceptionCaught")
            if (documentSnapshot.exists) {
                try {
                    val data = documentSnapshot.android.data
                    // mapNotNull drops a null result. The document id is copied into
                    // FirestoreIdentifiable results because it is not among the decoded fields.
                    decode(strategy, data, TimestampMillis)?.apply {
                        (this as? FirestoreIdentifiable)?.apply {
                            this.documentID = documentSnapshot.id
                        }
                    }
                } catch (e: Exception) {
                    // The exception is logged with the document path and the entry is skipped, so
                    // one bad document does not fail the snapshot or end the flow.
                    debug("Failed to decode ${documentSnapshot.reference.path} $e")
                    null
                }
            } else {
                debug("Document ${documentSnapshot.id} doesn't exists anymore")
                null
            }
        }
        // Documents that were removed
        val removed = value.documentChanges.mapNotNull { if (it.type == com.google.firebase.firestore.DocumentChange.Type.REMOVED) it.document else null }.mapNotNull { documentSnapshot ->
            @Suppress("TooGenericExceptionCaught")
            if (documentSnapshot.exists) {
                try {
                    val data = documentSnapshot.android.data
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
        collector.emit(FirestoreService.ActiveToRemovedDocuments(active, removed))
    }
}
