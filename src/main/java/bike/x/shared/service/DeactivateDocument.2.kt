package bike.x.shared.service

import bike.x.shared.interfaces.FirestoreDocument
import bike.x.shared.interfaces.FirestoreIdentifiable
import bike.x.shared.models.data.ReservationData
import dev.gitlive.firebase.firestore.DocumentReference
import dev.gitlive.firebase.firestore.FieldValue
import dev.gitlive.firebase.firestore.timestampNow

/**
 * Marks [identifiable] inactive in its [category] document and stamps the deactivation and update times.
 * The batch is committed whether or not these steps succeed.
 */
internal suspend fun FirestoreBatch.deactivateDocument(category: FirestoreService.Category, identifiable: FirestoreIdentifiable, encodeDefaults: Boolean): DocumentReference {
	return try {
		// A null documentID throws here, but the batch is still committed.
		val reference = category.document(identifiable.documentID!!)
		(identifiable as FirestoreDocument).active = false
		batch.apply {
			// Written before the timestamp fields so those later updates override any values the
			// object encodes.
			update(reference, identifiable as ReservationData, encodeDefaults)
			update(reference, FirestoreService.Field.DEACTIVATION_TIMESTAMP.value to FieldValue.serverTimestamp())
			update(reference, FirestoreService.Field.DEACTIVATION_TIMESTAMP_LOCAL.value to timestampNow())
			update(reference, FirestoreService.Field.UPDATED_TIMESTAMP.value to FieldValue.serverTimestamp())
		}
		reference
	} finally {
		// Commits on failure too; the exception then propagates.
		commit()
	}
}
