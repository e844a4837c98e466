/*
 * Creates one new reservation document per given ReservationData in a single Firestore write
 * batch. Each document is marked active and gets creation, activation and update timestamps. The
 * batch is then committed, and the new references are returned in input order.
 */
package bike.x.shared.service

import bike.x.shared.models.data.ReservationData
import dev.gitlive.firebase.firestore.DocumentReference
import dev.gitlive.firebase.firestore.FieldValue
import dev.gitlive.firebase.firestore.timestampNow

private class CreateReservationsBlock(
    private val items: List<ReservationData>
) : suspend (FirestoreBatch) -> List<DocumentReference> {
    /**
     * Each reservation gets a fresh auto-ID reference, so the result has the same size and order
     * as items. An empty list returns an empty list and commits a batch with no writes.
     */
    override suspend fun invoke(batch: FirestoreBatch): List<DocumentReference> {
        try {
            return this.items.map { reservation ->
                val category = FirestoreService.Category.Reservations("")
                batch.firestoreService
                val writeBatch = batch.batch
                val reference = category.collection().document()
                // This changes the caller's own object, so it also reads as active afterwards.
                reservation.active = true
                // encodeDefaults = false leaves fields that still hold their default values out of
                // the stored document. The updates below must stay after this set, because an
                // update on a document that does not yet exist fails the whole batch.
                writeBatch.set(reference, reservation, encodeDefaults = false)
                // The server fills in serverTimestamp values when the batch commits, not when it
                // is built here.
                writeBatch.updateFields(
                    reference,
                    FirestoreService.Field.CREATION_TIMESTAMP.value to FieldValue.serverTimestamp()
                )
                writeBatch.updateFields(
                    reference,
                    FirestoreService.Field.ACTIVATION_TIMESTAMP.value to FieldValue.serverTimestamp()
                )
                // Unlike its neighbours, this field takes the device clock from timestampNow at
                // the moment the batch is built.
                writeBatch.updateFields(
                    reference,
                    FirestoreService.Field.ACTIVATION_TIMESTAMP_LOCAL.value to timestampNow()
                )
                writeBatch.updateFields(
                    reference,
                    FirestoreService.Field.UPDATED_TIMESTAMP.value to FieldValue.serverTimestamp()
                )
                reference
            }
        } finally {
            // The batch is committed even when building it failed.
            batch.commit()
        }
    }
}
