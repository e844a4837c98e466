/*
 * Creates a Bluetooth monitor, starts it when the object is constructed, and exposes its enabled
 * state as a StateFlow.
 */
package bike.x.shared.service

import com.splendo.kaluga.bluetooth.BluetoothMonitor
import kotlinx.coroutines.flow.StateFlow
import org.koin.core.component.KoinComponent

class BluetoothMonitoringImpl :
    BluetoothMonitoringService,
    KoinComponent {

    private val monitor = BluetoothMonitor.Builder().create()

    override fun isEnabled(): StateFlow<Boolean> = monitor.isEnabled

    init {
        monitor.startMonitoring()
    }
}
