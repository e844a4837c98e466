/*
 * Permission stub driven by two constructor flags, one for location and one for Bluetooth, both
 * false by default. Every flow is fixed at construction and emits once. request never changes a
 * flag; it only reports the same answer again. The counts and lists are all derived from the two
 * flags, and the disabled-service figures simply mirror the denied ones.
 */
package bike.x.shared.mocks

import bike.x.shared.service.PermissionsService

import com.splendo.kaluga.permissions.Permission
import com.splendo.kaluga.permissions.PermissionState
import com.splendo.kaluga.permissions.bluetooth.BluetoothPermission
import com.splendo.kaluga.permissions.location.LocationPermission

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

class PermissionsServiceMock(private val isLocationGranted: Boolean = false, private val isBluetoothGranted: Boolean = false) :
    PermissionsService {
    override val areAllPermissionGranted: Flow<Boolean> = flowOf(isLocationGranted && isBluetoothGranted)

    override suspend fun request(permission: Permission): Boolean = isGranted(permission)

    /**
     * Any permission other than Bluetooth or location counts as refused.
     */
    private fun isGranted(permission: Permission): Boolean =
        if (permission is BluetoothPermission) {
            isBluetoothGranted
        } else if (permission is LocationPermission) {
            isLocationGranted
        } else {
            false
        }

    /**
     * One state from the flags; a refused one can be asked for again (and is refused again).
     */
    override fun get(permission: Permission): Flow<PermissionState<*>> =
        flowOf(if (isGranted(permission)) PermissionState.Allowed(permission) else PermissionState.Denied.Requestable(permission))

    /**
     * Adds one for each false flag: both false gives 2, and location granted alone gives 1.
     */
    override val deniedPermissionsCount: Flow<Int> = flowOf((!isLocationGranted).toInt() + (!isBluetoothGranted).toInt())

    private fun Boolean.toInt() = if (this) 1 else 0

    /**
     * The refused ones, as denied and (like disabledServicesCount) as disabled.
     */
    override val deniedOrDisabledPermissions: Flow<Pair<List<Permission>, List<Permission>>> =
        listOf(LocationPermission(precise = true), BluetoothPermission).filterNot(::isGranted).let { flowOf(it to it) }

    override val disabledServicesCount: Flow<Int> = deniedPermissionsCount
}
