/*
 * Names the permission groups the app requests and resolves, through Koin, both the platform
 * permissions and the monitoring service behind each group.
 */
package bike.x.shared.models

import bike.x.shared.interfaces.MonitoringService
import bike.x.shared.service.BluetoothMonitoringService
import bike.x.shared.service.LocationMonitoringService
import com.splendo.kaluga.permissions.Permission
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

enum class AppPermissions {
    LOCATION,
    BLUETOOTH,
    ;

    companion object: KoinComponent {

        /**
         * The !! throws if the configured map has no entry for this group.
         */
        fun getPermissions(permission: AppPermissions): Set<Permission> = get<AppConfig>().permissions[permission]!!

        fun getMonitoring(permission: AppPermissions): MonitoringService =
            when (permission) {
                LOCATION -> get<LocationMonitoringService>()
                BLUETOOTH -> get<BluetoothMonitoringService>()
            }
    }
}
