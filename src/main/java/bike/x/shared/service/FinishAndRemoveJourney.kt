/*
 * Ends a journey at a parking spot by queuing Firestore writes on the shared batch and then
 * committing them. The journey document gets its end spot, active set to false, server and local
 * deactivation timestamps and a server updated timestamp. The bike document then either takes the
 * spot as its parkingSpot or, when damaged, is marked broken with the defect, keeps the spot as
 * hiddenParkingSpot and loses parkingSpot. Callers must pass journey and bike data whose
 * documentID is set, because each document reference is built with a non-null assertion.
 */
package bike.x.shared.service

import bike.x.shared.models.data.Bike
import bike.x.shared.models.data.BikeStatus
import bike.x.shared.models.data.Journey

import com.splendo.kaluga.logging.debug

import dev.gitlive.firebase.firestore.DocumentReference
import dev.gitlive.firebase.firestore.FieldValue
import dev.gitlive.firebase.firestore.timestampNow

suspend fun finishAndRemoveJourney(
    batch: FirestoreBatch,
    journey: Journey,
    parkingSpot: DocumentReference,
    isBikeDamaged: Boolean,
    bike: Bike,
    bikeDefect: String?,
) {
    // copy() leaves journey.data untouched, so only the copy gets the end spot and, further down,
    // active = false.
    val updatedJourney = journey.data.copy().apply { endParkingSpot = parkingSpot }

    with(batch.firestoreService) {
        val journeyBatch = batch.batch
        // If documentID is null, the !! throws here, before commit is reached.
        val journeyReference = FirestoreService.Category.Journeys("").document(updatedJourney.documentID!!)
        journeyBatch.update(journeyReference, updatedJourney, encodeDefaults = false)
        journeyBatch.updateFields(journeyReference, *emptyArray<Pair<String, Any?>>())
        journeyBatch.updateFields(
            journeyReference,
            FirestoreService.Field.UPDATED_TIMESTAMP.value to FieldValue.serverTimestamp(),
        )
        with(batch.firestoreService) {
            // Deactivates the journey and stamps both the server and the local deactivation time
            val deactivationBatch = batch.batch
            val deactivationReference = FirestoreService.Category.Journeys("").document(updatedJourney.documentID!!)
            // This is set after the first update call, so the second update carries both
            // endParkingSpot and active = false.
            updatedJourney.active = false
            deactivationBatch.update(deactivationReference, updatedJourney, encodeDefaults = false)
            deactivationBatch.updateFields(
                deactivationReference,
                FirestoreService.Field.DEACTIVATION_TIMESTAMP.value to FieldValue.serverTimestamp(),
            )
            // The local stamp is taken on the device and stored next to the server-assigned
            // DEACTIVATION_TIMESTAMP.
            deactivationBatch.updateFields(
                deactivationReference,
                FirestoreService.Field.DEACTIVATION_TIMESTAMP_LOCAL.value to timestampNow(),
            )
            deactivationBatch.updateFields(
                deactivationReference,
                FirestoreService.Field.UPDATED_TIMESTAMP.value to FieldValue.serverTimestamp(),
            )
        }
    }
    if (isBikeDamaged) {
        val updatedBike = bike.data.copy(
            hiddenParkingSpot = parkingSpot,
            status = BikeStatus.BROKEN.value,
            defect = bikeDefect,
        )
        // A broken bike keeps the spot as hiddenParkingSpot but has its parkingSpot field removed.
        val bikeFields = arrayOf<Pair<String, Any?>>(
            FirestoreService.Field.PARKING_SPOT.value to FieldValue.delete,
        )
        with(batch.firestoreService) {
            val bikeBatch = batch.batch
            val bikeReference = FirestoreService.Category.Bikes("").document(updatedBike.documentID!!)
            bikeBatch.update(bikeReference, updatedBike, encodeDefaults = false)
            bikeBatch.updateFields(bikeReference, *bikeFields)
            bikeBatch.updateFields(
                bikeReference,
                FirestoreService.Field.UPDATED_TIMESTAMP.value to FieldValue.serverTimestamp(),
            )
        }
    } else {
        // An intact bike only gets the spot as its parkingSpot, and its status and defect keep the
        // values from bike.data.
        val updatedBike = bike.data.copy(parkingSpot = parkingSpot)
        with(batch.firestoreService) {
            val bikeBatch = batch.batch
            val bikeReference = FirestoreService.Category.Bikes("").document(updatedBike.documentID!!)
            bikeBatch.update(bikeReference, updatedBike, encodeDefaults = false)
            bikeBatch.updateFields(bikeReference, *emptyArray<Pair<String, Any?>>())
            bikeBatch.updateFields(
                bikeReference,
                FirestoreService.Field.UPDATED_TIMESTAMP.value to FieldValue.serverTimestamp(),
            )
        }
    }

    // All the writes queued above are sent through this single commit, and an exception from any
    // earlier !! skips it.
    batch.commit()
    // This logs the journey as passed in, not the updated copy.
    debug("Finished $journey")
}
