/*
 * Wraps a stored parking-spot record, exposing its fields and live flows of bikes, reservations,
 * bike types and lock ids taken from services that Koin supplies. The availability counts combine
 * the bike and reservation flows, so they emit again whenever either one changes. Beacon matching
 * and the geofence check are computed locally from the record's location.
 */
package bike.x.shared.models.data

import bike.x.shared.models.BikeType
import bike.x.shared.service.BikesService
import bike.x.shared.service.ReservationsService
import bike.x.shared.service.SubscriptionsService
import bike.x.shared.util.distanceTo
import com.splendo.kaluga.location.Location
import dev.gitlive.firebase.firestore.DocumentReference
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class ParkingSpot(val data: ParkingSpotData) : KoinComponent {
    private val bikesService: BikesService = get()
    private val reservationsService: ReservationsService = get()
    private val subscriptionsService: SubscriptionsService = get()

    /**
     * A missing beacon list becomes empty, so hasAssignedBeacons is false and intersectBeacons
     * returns an empty set.
     */
    private val beaconIds = data.location.beaconIds ?: emptyList()
    
    val poolReference = data.pool
    /**
     * Construction throws when the record has no document id.
     */
    val uid = data.documentID!!
    val name = data.name
    val address = data.address
    val location = data.location
    val description = data.description
    val backToOne = data.backToOne
    val hasAssignedBeacons = beaconIds.isNotEmpty()

    /**
     * Each access calls the service again rather than reusing one flow.
     */
    val bikesListFlow: Flow<List<Bike>> get() {
        return bikesService.bikesAtParkingSpot(uid)
    }

    val availableBikeTypes: Flow<Set<BikeType>> get() {
        return subscriptionsService.availableBikeTypesAtParkingSpot(uid)
    }

    val reservationsListFlow: Flow<List<Reservation>> get() {
        return reservationsService.reservationsAt(uid)
    }

    val availableBikesCount: Flow<Int> get() {
        return combine(bikesListFlow, reservationsListFlow) { bikesList, reservationsList ->
            val allBikesCount = bikesList.count()
            val reservedBikesCount = reservationsList.count()
            // Reservations are subtracted from all bikes and clamped at zero, e.g. 3 bikes and 5
            // reservations give 0, not -2.
            maxOf(allBikesCount - reservedBikesCount, 0)
        }
    }

    fun availableBikesCountWith(bikeType: BikeType): Flow<Int> =
        combine(bikesListFlow, reservationsListFlow) { bikesList, reservationsList ->
            val bikesCount = bikesList.filter { it.type == bikeType }.count()
            // Only reservations of the same bike type count against bikes of that type.
            val reservedBikesCount = reservationsList.filter { it.bikeType == bikeType }.count()
            maxOf(bikesCount - reservedBikesCount, 0)
        }

    // Device ids of the locks of the bikes currently at this spot
    val bikeLockIds: Flow<List<String>> = bikesListFlow
        .flatMapLatest { bikes ->
            val locks = bikes.map { it.lock }
            // flatMapLatest drops the previous lock combination when the bike list changes; an
            // empty list is emitted directly so a spot without bikes still yields a value.
            if (locks.isEmpty()) flowOf(emptyList())
            else combine(locks) { values -> values.toList() }
        }
        .mapLatest { locks ->
            locks.mapNotNull { it?.deviceId }
        }

    fun intersectBeacons(foundBeacons: List<String>) = beaconIds intersect foundBeacons

    fun isInsideGeofence(knownLocation: Location.KnownLocation): Boolean {
        val distance = knownLocation.distanceTo(location.geoPoint)
        // Strict comparison, so a point exactly on the arrival radius counts as outside.
        return distance < location.arrivalRadius
    }

    override fun toString() = super.toString() + """ (id: $uid name: $name pool: ${poolReference.path})"""
}
