/*
 * Publishes the device's latest known location as a StateFlow by collecting a Kaluga location
 * repository in a coroutine scope supplied by the caller. start launches one collecting job and
 * does nothing while that job is live, and stop cancels it. Unknown locations become null, so
 * subscribers see null until a fix arrives or after one is lost.
 */
package bike.x.shared.service

import com.splendo.kaluga.location.Location
import com.splendo.kaluga.location.LocationStateRepo
import com.splendo.kaluga.location.LocationStateRepoBuilder
import com.splendo.kaluga.location.location
import com.splendo.kaluga.permissions.location.LocationPermission
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent

class LocationServiceImpl(permission: LocationPermission) : KoinComponent, LocationService {

    private val repoBuilder: LocationStateRepoBuilder by lazy {
        getKoin()
            .scopeRegistry
            .rootScope
            .get<LocationStateRepoBuilder>(qualifier = null, parameters = null)
    }

    /**
     * Built when the object is constructed, so the lazy Koin lookup of the builder runs at that
     * point too.
     */
    private val locationStateRepo: LocationStateRepo = repoBuilder.create(permission, false)
    private val _currentLocation = MutableStateFlow<Location.KnownLocation?>(null)
    override val currentLocation = _currentLocation.asStateFlow()

    /**
     * Reads false once stop has cleared the job, which lets a later start launch a new collector.
     */
    private val isCollecting: Boolean
        get() = locationJob?.isCancelled == false

    private var locationJob: Job? = null
    override fun start(scope: CoroutineScope) {
        if (isCollecting) {
            return
        }
        locationJob = scope.launch {
            startObservingLocation()
        }
    }

    override fun stop() {
        locationJob?.cancel()
        locationJob = null
    }

    private suspend fun startObservingLocation() {
        locationStateRepo
            .location()
            .map {
                when (it) {
                    is Location.UnknownLocation -> null
                    is Location.KnownLocation -> it
                }
            }
            .collect {
                // Nothing resets this value on stop, so the last location stays visible.
                _currentLocation.value = it
            }
    }
}
