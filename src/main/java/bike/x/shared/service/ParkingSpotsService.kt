/*
 * Declares the Flow-based queries for parking spots: all of them, whether any exist, and lookups
 * by id, by document reference or by pool.
 */
package bike.x.shared.service

import bike.x.shared.models.data.ParkingSpot
import dev.gitlive.firebase.firestore.DocumentReference
import kotlinx.coroutines.flow.Flow

/**
 * A service for retrieving [ParkingSpot]s
 */
interface ParkingSpotsService {

    /**
     * Whether or not there are any parking spots
     */
    val hasParkingSpots: Flow<Boolean>

    /**
     * A flow of all parking spots
     */
    val parkingSpots: Flow<List<ParkingSpot>>

    /**
     * Retrieves a parking spot by id
     * @param parkingSpotId the id of the parking spot to retrieve
     */
    fun parkingSpot(parkingSpotId: String): Flow<ParkingSpot>

    /**
     * Retrieves a parking spot by [DocumentReference]
     * @param parkingSpotRef the [DocumentReference] referencing the parking spot to retrieve
     */
    fun parkingSpotByRef(parkingSpotRef: DocumentReference): Flow<ParkingSpot?>
    /**
     * Flow of the parking spots at the pool identified by poolId.
     */
    fun parkingSpotsAtPool(poolId: String): Flow<List<ParkingSpot>>
}
