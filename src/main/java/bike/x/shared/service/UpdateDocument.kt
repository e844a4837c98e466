/*
 * Queues an update for one Firestore document and commits the batch. The item is encoded to a
 * field map and applied first, then any extra field/value pairs, then a server timestamp on the
 * updated-timestamp field. The commit runs even when a step throws, and the error is then
 * rethrown.
 */
package bike.x.shared.service

import bike.x.shared.interfaces.FirestoreIdentifiable
import bike.x.shared.service.FirestoreService.Category
import bike.x.shared.service.FirestoreService.Field
import dev.gitlive.firebase.FirebaseEncoder
import dev.gitlive.firebase.FirebaseListSerializer
import dev.gitlive.firebase.FirebaseMapSerializer
import dev.gitlive.firebase.firestore.DocumentReference
import dev.gitlive.firebase.firestore.FieldValue
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.serializer

@OptIn(InternalSerializationApi::class)
suspend inline fun <reified T : FirestoreIdentifiable> updateDocument(
    batch: FirestoreBatch,
    category: Category,
    item: T,
    encodeDefaults: Boolean,
    vararg fieldsAndValues: Pair<String, Any?>,
): DocumentReference {
    with(batch) {
        val documentReference: DocumentReference
        // the batch is committed whether or not the update succeeds
        try {
            // documentID must be set; a null ID throws here, and the batch is still committed
            // below.
            documentReference = category.document(item.documentID!!)
            FirebaseEncoder(encodeDefaults, com.google.firebase.firestore.FieldValue.serverTimestamp()).run {
                var serializer: SerializationStrategy<T>
                try {
                    serializer = kotlinx.serialization.serializer<T>()
                } catch (e: Throwable) {
                    // Used when no serializer can be looked up for T by type; one is chosen from
                    // the item's runtime kind instead.
                    serializer = when(item) {
                         is Map<*, *> -> FirebaseMapSerializer() as SerializationStrategy<T>
                         is Set<*>, is List<*> -> FirebaseListSerializer() as SerializationStrategy<T>
                        else -> item::class.serializer() as SerializationStrategy<T>
                    }
                }
                encodeSerializableValue(serializer, item)
                val encodeMap = this.value as Map<String,Any>
                batch.batch.android.update(documentReference.android, encodeMap)
            }
            // Applied after the encoded item, so these pairs take precedence over any matching
            // encoded field.
            batch.batch.update(documentReference, *fieldsAndValues)
            batch.batch.update(documentReference, Field.UPDATED_TIMESTAMP.value to FieldValue.serverTimestamp())
        } catch (e: Throwable) {
            commit()
            throw e
        }
        commit()
        return documentReference
    }
}
