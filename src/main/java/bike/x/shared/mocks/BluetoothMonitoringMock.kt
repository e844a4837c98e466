/*
 * Reports a Bluetooth state fixed at construction through a read-only state flow, and nothing in
 * this class ever changes it.
 */
package bike.x.shared.mocks

import bike.x.shared.service.BluetoothMonitoringService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class BluetoothMonitoringMock(val enabled: Boolean) : BluetoothMonitoringService {

  private val _isEnabled = MutableStateFlow(enabled)

  private val isEnabled = _isEnabled.asStateFlow()

  override fun isEnabled() = isEnabled
}
