/*
 * Queues the creation of one Firestore document on a batch. The item is flagged active, encoded to
 * a map, written with a full set, and then stamped with creation, activation and update times. The
 * batch is committed in the finally block, so the queued writes are sent whether the function
 * returns or throws.
 */
package bike.x.shared.service

import bike.x.shared.interfaces.FirestoreDocument
import bike.x.shared.interfaces.FirestoreIdentifiable
import bike.x.shared.service.FirestoreService.Field

import com.google.firebase.firestore.FieldValue

import dev.gitlive.firebase.FirebaseEncoder
import dev.gitlive.firebase.FirebaseListSerializer
import dev.gitlive.firebase.FirebaseMapSerializer
import dev.gitlive.firebase.firestore.DocumentReference
import dev.gitlive.firebase.firestore.timestampNow

import kotlinx.serialization.KSerializer
import kotlinx.serialization.serializer

@Throws(Exception::class)
@OptIn(
    kotlinx.serialization.ExperimentalSerializationApi::class,
    kotlinx.serialization.InternalSerializationApi::class
)
suspend inline fun <reified T : FirestoreIdentifiable> FirestoreBatch.createDocument(
    category: FirestoreService.Category,
    item: T,
    encodeDefaults: Boolean
): DocumentReference {
    try {
        // Gets a new reference in the category's collection. This is the reference handed back to
        // the caller.
        val document = category.collection().document()
        (item as FirestoreDocument).active = true

        // serializer<T>() throws when T has no serializer resolvable from its static type. The
        // fallback then chooses by runtime type; for example, a Set is encoded with the list
        // serializer.
        val strategy = try {
            serializer<T>()
        } catch (e: Throwable) {
            @Suppress("UNCHECKED_CAST")
            when (item) {
                is Map<*, *> -> FirebaseMapSerializer() as KSerializer<T>
                is List<*> -> FirebaseListSerializer() as KSerializer<T>
                is Set<*> -> FirebaseListSerializer() as KSerializer<T>
                else -> item::class.serializer() as KSerializer<T>
            }
        }

        val encoder = FirebaseEncoder(
            encodeDefaults,
            FieldValue.serverTimestamp()
        )
        encoder.encodeSerializableValue(strategy, item)

        // Throws if encoding produced no value. The finally block still commits whatever was
        // queued.
        val data = encoder.value!!

        // A set with the whole encoded map replaces the document's contents.
        batch.android.set(document.android, data)

        // Each timestamp is written as its own update within the same batch.
        batch.updateFields(document,
            Field.CREATION_TIMESTAMP.value to dev.gitlive.firebase.firestore.FieldValue.serverTimestamp())
        batch.updateFields(document,
            Field.ACTIVATION_TIMESTAMP.value to dev.gitlive.firebase.firestore.FieldValue.serverTimestamp())
        // The local activation time comes from the device clock, unlike the server-assigned times
        // around it.
        batch.updateFields(document,
            Field.ACTIVATION_TIMESTAMP_LOCAL.value to timestampNow())
        batch.updateFields(document,
            Field.UPDATED_TIMESTAMP.value to dev.gitlive.firebase.firestore.FieldValue.serverTimestamp())

        // The commit in finally runs before the caller receives this reference.
        return document
    } finally {
        this.commit()
    }
}
