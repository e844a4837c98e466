/*
 * Queues Firestore writes into one WriteBatch so that they are stored together. Each of create,
 * update and deactivate gets a document reference through the injected FirestoreService and queues
 * the item itself. It then queues separate field updates with server and local timestamps, and
 * returns the reference. Nothing is written until commit is called.
 */
package bike.x.shared.service

import bike.x.shared.interfaces.FirestoreDocument
import bike.x.shared.interfaces.FirestoreIdentifiable
import bike.x.shared.service.FirestoreService.Field
import com.splendo.kaluga.logging.debug
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.DocumentReference
import dev.gitlive.firebase.firestore.FieldValue
import dev.gitlive.firebase.firestore.WriteBatch
import dev.gitlive.firebase.firestore.firestore
import dev.gitlive.firebase.firestore.timestampNow
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * By default this is a new batch from the default Firebase instance; passing one in lets several
 * helpers share it.
 */
class FirestoreBatch(val batch: WriteBatch = Firebase.firestore.batch()) : KoinComponent {

    /**
     * Koin resolves this lazily on first use, so Koin must already be started with a
     * FirestoreService before any write method runs.
     */
    val firestoreService: FirestoreService by inject()

    inline fun <reified T> create(category: FirestoreService.Category, item: T, encodeDefaults: Boolean = false): DocumentReference where T : FirestoreIdentifiable, T : FirestoreDocument {
        with(firestoreService) {
            // document() with no id makes a random id on the client, so the returned reference is
            // valid before commit.
            val docRef = category.collection().document()
            // This changes the caller's object, so the stored copy has active set to true.
            item.active = true
            batch.set(docRef, item, encodeDefaults)
            // The timestamps are queued after set, so they replace any values the item encoded in
            // the same fields.
            batch.updateFields(docRef, Field.CREATION_TIMESTAMP.value to FieldValue.serverTimestamp())
            batch.updateFields(docRef, Field.ACTIVATION_TIMESTAMP.value to FieldValue.serverTimestamp())
            batch.updateFields(docRef, Field.ACTIVATION_TIMESTAMP_LOCAL.value to timestampNow())
            batch.updateFields(docRef, Field.UPDATED_TIMESTAMP.value to FieldValue.serverTimestamp())
            return docRef
        }
    }

    inline fun <reified T> update(category: FirestoreService.Category, item: T, encodeDefaults: Boolean = false, vararg fieldsAndValues: Pair<String, Any?>): DocumentReference where T : FirestoreIdentifiable, T : FirestoreDocument {
        with(firestoreService) {
            // A null documentID throws here, before anything is queued for this item.
            val docRef = category.document(item.documentID!!)
            batch.update(docRef, item, encodeDefaults)
            // The caller's pairs are applied after the item, so they override its encoded values.
            batch.updateFields(docRef, *fieldsAndValues)
            batch.updateFields(docRef, Field.UPDATED_TIMESTAMP.value to FieldValue.serverTimestamp())
            return docRef
        }
    }

    inline fun <reified T> deactivate(category: FirestoreService.Category, item: T, encodeDefaults: Boolean = false): DocumentReference where T : FirestoreIdentifiable, T : FirestoreDocument {
        with(firestoreService) {
            val docRef = category.document(item.documentID!!)
            // Deactivation only flags the document and stamps the time; the document is not
            // deleted.
            item.active = false
            batch.update(docRef, item, encodeDefaults)
            batch.updateFields(docRef, Field.DEACTIVATION_TIMESTAMP.value to FieldValue.serverTimestamp())
            batch.updateFields(docRef, Field.DEACTIVATION_TIMESTAMP_LOCAL.value to timestampNow())
            batch.updateFields(docRef, Field.UPDATED_TIMESTAMP.value to FieldValue.serverTimestamp())
            return docRef
        }
    }

    // A failed commit is logged and rethrown, so the caller does not take the writes as stored.
    suspend fun commit() {
        try {
            batch.commit()
        } catch (e: Exception) {
            debug("Can't perform ${::commit}: $e")
            throw e
        }
    }
}

/**
 * Queues an update of only the given fields of the document.
 */
fun WriteBatch.updateFields(documentRef: DocumentReference, vararg fieldsAndValues: Pair<String, Any?>): WriteBatch =
    update(documentRef, *fieldsAndValues)
