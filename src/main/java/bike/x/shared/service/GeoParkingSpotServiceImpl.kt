/*
 * Works out which parking spots the device is at by combining the parking spot list, the current
 * location and the found beacons, each taken from a Koin-injected service. Every combined emission
 * rebuilds the whole found-spot list, and isInside derives a per-spot boolean flow from that list.
 */
package bike.x.shared.service

import com.splendo.kaluga.location.Location

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.mapLatest

import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GeoParkingSpotServiceImpl : GeoParkingSpotService, KoinComponent {

    private val beaconsService by lazy { get<BeaconsService>() }
    private val locationService by lazy { get<LocationService>() }
    private val parkingSpotService by lazy { get<ParkingSpotsService>() }

    private val currentLocation = locationService.currentLocation
    private val beacons = beaconsService.foundBeacons

    /**
     * combine waits for one value from each source before emitting, and a location that is not
     * known yields an empty list even when beacons match.
     */
    override val foundParkingSpots = combine(
        parkingSpotService.parkingSpots,
        currentLocation,
        beacons,
    ) { parkingSpots, location, beacons ->
            parkingSpots.mapNotNull { parkingSpot ->
                when (location) {
                    is Location.KnownLocation -> {
                        val parkingSpotBeacons = parkingSpot.intersectBeacons(beacons)
                        val isInsideGeofence = parkingSpot.isInsideGeofence(location)
                        // A beacon match alone is enough: a spot outside its geofence where beacon
                        // b1 was seen gives FoundParkingSpot(uid, {b1}), and a geofence hit alone
                        // gives an empty beacon set.
                        if (parkingSpotBeacons.isNotEmpty() || isInsideGeofence) {
                            FoundParkingSpot(parkingSpot.uid, parkingSpotBeacons)
                        } else null
                    }
                    else -> null
                }
            }
    }

    /**
     * Emits on every upstream list, so repeated equal values can appear.
     */
    override fun isInside(parkingSpotId: String): Flow<Boolean> = foundParkingSpots.mapLatest {
        it.map { parkingSpot -> parkingSpot.parkingSpotId }
    }.mapLatest { it.contains(parkingSpotId) }

}
