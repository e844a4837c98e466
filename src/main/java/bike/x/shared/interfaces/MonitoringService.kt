/*
 * Exposes an on/off state as a state flow, so callers can read the current value and collect later
 * changes.
 */
package bike.x.shared.interfaces

import kotlinx.coroutines.flow.StateFlow

interface MonitoringService {
  fun isEnabled(): StateFlow<Boolean>
}
