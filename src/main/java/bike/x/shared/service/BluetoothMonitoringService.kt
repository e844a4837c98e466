/*
 * Gives Bluetooth monitoring its own MonitoringService type and adds no members.
 */
package bike.x.shared.service

import bike.x.shared.interfaces.MonitoringService

interface BluetoothMonitoringService : MonitoringService
