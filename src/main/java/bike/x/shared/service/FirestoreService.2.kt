package bike.x.shared.service

import bike.x.shared.interfaces.FirestoreDocument
import bike.x.shared.interfaces.FirestoreIdentifiable

import com.google.firebase.Timestamp

import dev.gitlive.firebase.decode
import dev.gitlive.firebase.firestore.DocumentReference

/**
 * Reads the document once and decodes it into T. Timestamps become epoch milliseconds, e.g. 5 s
 * and 250,000,000 ns give 5250.0.
 */
suspend inline fun <reified T> DocumentReference.identifiableDocument(): T where T : FirestoreIdentifiable, T : FirestoreDocument {
    return get().let { docSnapshot ->
        // Firestore timestamps are decoded as milliseconds since the epoch
        decode<T>(docSnapshot.android.data) { if (it is Timestamp) it.seconds * 1000 + (it.nanoseconds / 1e6) else null }.also { model ->
            if (model is FirestoreIdentifiable) {
                // The snapshot's data map does not hold the document ID, so it is set from the
                // snapshot after decoding.
                model.documentID = docSnapshot.id
            }
        }
    }
}

/**
 * Maps both lists and keeps items on their active or removed side.
 */
fun <T, R> FirestoreService.ActiveToRemovedDocuments<T>.map(transform: (T) -> R): FirestoreService.ActiveToRemovedDocuments<R> =
    FirestoreService.ActiveToRemovedDocuments(active.map(transform), removed.map(transform))

fun FirestoreService.ActiveToRemovedDocuments<*>.isEmpty(): Boolean = active.isEmpty() && removed.isEmpty()
