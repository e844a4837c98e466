/*
 * Declares bike lookups as flows: one bike by id or by a Firestore DocumentReference, or the bikes
 * at a parking spot.
 */
package bike.x.shared.service

import bike.x.shared.models.data.Bike
import dev.gitlive.firebase.firestore.DocumentReference
import kotlinx.coroutines.flow.Flow

interface BikesService {
    /**
     * Bike is nullable here, so collectors must handle a null emission.
     */
    fun bikeById(bikeId: String): Flow<Bike?>

    fun bikeByRef(bikeRef: DocumentReference): Flow<Bike?>

    fun bikesAtParkingSpot(parkingSpotId: String): Flow<List<Bike>>
}
