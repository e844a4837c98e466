/*
 * Picks the map region to open on: the first user geo point plus the two nearest parking spots are
 * fitted into a region by findRegion, and the app variant's default region is used when no user
 * point is available.
 */
package bike.x.shared.service

import bike.x.shared.models.AppVariant
import bike.x.shared.models.map.MapRegion
import bike.x.shared.models.mapRegion
import bike.x.shared.util.distanceTo
import bike.x.shared.util.findRegion
import com.google.firebase.firestore.GeoPoint
import com.splendo.kaluga.location.Location
import com.splendo.kaluga.logging.debug
import dev.gitlive.firebase.firestore.geoPointWith
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.mapLatest
import org.koin.core.component.KoinComponent

class MapServiceImpl : MapService, KoinComponent {

    private val locationService: LocationService by lazy { getKoin().get<LocationService>() }
    private val parkingSpotsService: ParkingSpotsService by lazy { getKoin().get<ParkingSpotsService>() }
    private val appVariant: AppVariant by lazy { getKoin().get<AppVariant>() }

    private val userLocation = locationService.currentLocation.filterNotNull()

    /**
     * A known location gives its own coordinates, an unknown one with a last fix gives that fix,
     * and any other location maps to null.
     */
    private val userGeoPoint: Flow<GeoPoint?> = userLocation.mapLatest {
        when(it) {
            is Location.KnownLocation -> geoPointWith(
                it.latitude,
                it.longitude
            )
            is Location.UnknownLocation.WithLastLocation -> geoPointWith(
                it.lastKnownLocation.latitude,
                it.lastKnownLocation.longitude
            )
            else -> null
        }
    }

    override val defaultMapRegion: MapRegion = appVariant.mapRegion

    override suspend fun adjustedZoomAndCenter(): MapRegion {
        // Null here covers both a flow that ends without emitting and a location that mapped to
        // null.
        val userGeoPoint = userGeoPoint.firstOrNull() ?: return defaultMapRegion

        val parkingSpots = parkingSpotsService.parkingSpots.firstOrNull()
        // With spots at 5 m, 1 km and 300 m, sorting by distance and taking two keeps the 5 m and
        // 300 m spots; a null list yields no spots.
        val nearestSpots = parkingSpots?.let { list ->
            list.sortedBy { userGeoPoint.distanceTo(it.location.geoPoint) }
                .take(2)
        }?.map {
            it.location.geoPoint
        }

        val nearestToUsers = nearestSpots.orEmpty() + userGeoPoint

        debug("Locations to use $nearestToUsers and found: ${nearestToUsers.findRegion()}")
        // When findRegion gives null, the user point is centred with the default zoom and span.
        return nearestToUsers.findRegion()
            ?: MapRegion(userGeoPoint, defaultMapRegion.zoom, defaultMapRegion.span)
    }

}
