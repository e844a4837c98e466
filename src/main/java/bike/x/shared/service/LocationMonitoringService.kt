/*
 * Location-specific monitoring contract that adds no members to MonitoringService.
 */
package bike.x.shared.service

import bike.x.shared.interfaces.MonitoringService

interface LocationMonitoringService : MonitoringService
