/*
 * Reports whether location is enabled, from a monitor that starts watching when this object is
 * created.
 */
package bike.x.shared.service

import com.splendo.kaluga.location.LocationMonitor
import kotlinx.coroutines.flow.StateFlow

class LocationMonitoringImpl : LocationMonitoringService {
    private val monitor = LocationMonitor.Builder().create()
    override fun isEnabled(): StateFlow<Boolean> = monitor.isEnabled()

    init {
        monitor.startMonitoring()
    }
}
