/*
 * Contract exposing, as flows, which parking spots the device is currently at.
 */
package bike.x.shared.service

import kotlinx.coroutines.flow.Flow

interface GeoParkingSpotService {

    val foundParkingSpots: Flow<List<FoundParkingSpot>>

    fun isInside(parkingSpotId: String): Flow<Boolean>

}
