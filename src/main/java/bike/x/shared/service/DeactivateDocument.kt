/*
 * Marks an existing Firestore document inactive within a batch and stamps its deactivation and
 * update times, then commits the batch in a finally block. The reified version encodes the whole
 * item itself and applies it as an update to the Android SDK batch. The second version casts the
 * item to ReservationData and passes it to the batch's own update overload. Both find the target
 * through the item's documentID and return that reference once the commit has run.
 */
package bike.x.shared.service

import bike.x.shared.interfaces.FirestoreDocument
import bike.x.shared.interfaces.FirestoreIdentifiable
import bike.x.shared.models.data.ReservationData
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
suspend inline fun <reified T : FirestoreIdentifiable> FirestoreBatch.deactivateDocument(
    category: FirestoreService.Category,
    item: T,
    encodeDefaults: Boolean
): DocumentReference {
    try {
        // documentID must be non-null. Otherwise this throws before anything is queued, yet the
        // finally block still commits.
        val document = category.document(item.documentID!!)
        (item as FirestoreDocument).active = false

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

        @Suppress("UNCHECKED_CAST")
        val data = encoder.value as Map<String, Any>

        // Unlike the set used on creation, update changes only the encoded fields. It also needs
        // the document to already exist for the commit to succeed.
        batch.android.update(document.android, data)

        batch.updateFields(document,
            Field.DEACTIVATION_TIMESTAMP.value to dev.gitlive.firebase.firestore.FieldValue.serverTimestamp())
        // The local deactivation time comes from the device clock, while the other two times are
        // server-assigned.
        batch.updateFields(document,
            Field.DEACTIVATION_TIMESTAMP_LOCAL.value to timestampNow())
        batch.updateFields(document,
            Field.UPDATED_TIMESTAMP.value to dev.gitlive.firebase.firestore.FieldValue.serverTimestamp())

        return document
    } finally {
        this.commit()
    }
}

/**
 * Marks [identifiable] inactive in its [category] document and stamps the deactivation and update times.
 * The batch is committed whether or not these steps succeed.
 */
@JvmName("deactivateIdentifiableDocument")
internal suspend fun FirestoreBatch.deactivateDocument(category: FirestoreService.Category, identifiable: FirestoreIdentifiable, encodeDefaults: Boolean): DocumentReference {
    // After type erasure, these parameters match those of the inline overload, which is why this
    // function carries its own JVM name.
    return try {
        val reference = category.document(identifiable.documentID!!)
        (identifiable as FirestoreDocument).active = false
        batch.apply {
            // Only ReservationData items are accepted here. Any other FirestoreIdentifiable throws
            // ClassCastException, and the finally block still commits.
            update(reference, identifiable as ReservationData, encodeDefaults)
            update(reference, FirestoreService.Field.DEACTIVATION_TIMESTAMP.value to dev.gitlive.firebase.firestore.FieldValue.serverTimestamp())
            update(reference, FirestoreService.Field.DEACTIVATION_TIMESTAMP_LOCAL.value to timestampNow())
            update(reference, FirestoreService.Field.UPDATED_TIMESTAMP.value to dev.gitlive.firebase.firestore.FieldValue.serverTimestamp())
        }
        // The try expression yields the reference, and commit runs before it is returned.
        reference
    } finally {
        commit()
    }
}
