/*
 * Location stub backed by a state flow that starts as null. start sets it to a fixed known
 * position stamped with the current time. stop sets it to an unknown location with no last
 * position.
 */
package bike.x.shared.mocks

import bike.x.shared.service.LocationService

import com.splendo.kaluga.base.utils.Date
import com.splendo.kaluga.location.Location

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

class LocationServiceMock : LocationService {

    private val _currentLocation = MutableStateFlow<Location?>(null)

    override val currentLocation: Flow<Location?> = _currentLocation

    /**
     * The scope is unused, and calling start again only re-stamps the time.
     */
    override fun start(scope: CoroutineScope) {
        _currentLocation.value =
            Location.KnownLocation(52.149437, 4.431037, time = Location.Time.MeasuredTime(Date.now().millisecondSinceEpoch))
    }

    override fun stop() {
        _currentLocation.value = Location.UnknownLocation.WithoutLastLocation(Location.UnknownLocation.Reason.NOT_CLEAR)
    }
}
