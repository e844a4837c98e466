/*
 * Combines the live states of every permission named in the app config into flows that report
 * which permissions are denied, which allowed ones have their service switched off, and whether
 * everything is granted. The property initializers read the lazy Koin lookups during construction,
 * so Koin's root scope must already hold AppConfig and Permissions when this class is created.
 * Each combined flow re-emits whenever any one of its sources changes.
 */
package bike.x.shared.service

import bike.x.shared.models.AppConfig
import bike.x.shared.models.AppPermissions
import bike.x.shared.util.pairOf
import com.splendo.kaluga.logging.debug
import com.splendo.kaluga.permissions.Permission
import com.splendo.kaluga.permissions.PermissionState
import com.splendo.kaluga.permissions.Permissions
import com.splendo.kaluga.permissions.bluetooth.BluetoothPermission
import com.splendo.kaluga.permissions.location.LocationPermission
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import org.koin.core.component.KoinComponent

class PermissionsServiceImpl : PermissionsService, KoinComponent {

    // Resolved lazily from Koin's root scope
    private val appConfig: AppConfig by lazy { getKoin().scopeRegistry.rootScope.get<AppConfig>(AppConfig::class, null, null) }
    private val permissions: Permissions by lazy { getKoin().scopeRegistry.rootScope.get<Permissions>(Permissions::class, null, null) }

    /**
     * This flattened order is the index map used below, so permissionStates must be built from it
     * in the same order.
     */
    private val permissionsList = appConfig.permissions.values.flatten()
    private val permissionStates = permissionsList.map { permissions.get(it) }

    /**
     * One monitoring service is looked up per config key, not per permission.
     */
    private val serviceStates = appConfig.permissions.keys.map { AppPermissions.getMonitoring(it) }

    override val deniedOrDisabledPermissions: Flow<Pair<List<Permission>, List<Permission>>> =
        combine(permissionStates) {
            val deniedPermissionsList = mutableListOf<Permission>()
            val disabledServicesList = mutableListOf<Permission>()

            // combine passes the latest states in source order, so index i lines up with
            // permissionsList[i].
            it.forEachIndexed { i, state ->
                val permission = permissionsList[i]

                if (state !is PermissionState.Allowed) {
                    deniedPermissionsList.add(permission)
                } else { //Authorized, but may be disabled
                    // An allowed permission that is neither location nor bluetooth throws here,
                    // which ends this flow for its collectors.
                    when(permission) {
                        is LocationPermission -> {
                            // A missing monitoring service counts as disabled, so allowed location
                            // with no LocationMonitoringService is reported as disabled.
                            val status = serviceStates.filterIsInstance<LocationMonitoringService>().
                            firstOrNull()?.isEnabled()?.value ?: false
                            if (!status) disabledServicesList.add(permission)
                        }
                        is BluetoothPermission -> {
                            val status = serviceStates.filterIsInstance<BluetoothMonitoringService>().
                            firstOrNull()?.isEnabled()?.value ?: false
                            if (!status) disabledServicesList.add(permission)
                        }

                        else -> { throw Exception("Non declared permission requested: $permission") }
                    }
                }
            }
            pairOf(deniedPermissionsList, disabledServicesList)
        }

    override val deniedPermissionsCount: Flow<Int> =
        combine(permissionStates) {
            it.forEach{ debug("Received permission: $it")}
            it.count { result -> result !is PermissionState.Allowed }
    }

    override val disabledServicesCount =
        combine(serviceStates.map { it.isEnabled() }) {
            it.forEach{ debug("Received isEnabled: $it")}
            it.count { result -> !result }
    }

    /**
     * This emits only after both counts have emitted once, and is true only when both are zero.
     */
    override val areAllPermissionGranted =
        combine(disabledServicesCount, deniedPermissionsCount) {disabled, denied ->
            disabled == 0 && denied == 0
        }

    override fun get(permission: Permission) = permissions.get(permission)

    override suspend fun request(permission: Permission) = permissions.request(permission)

}
