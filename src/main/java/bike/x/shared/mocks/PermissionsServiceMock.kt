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
    /**
     * True only when both flags are set.
     */
    override val areAllPermissionGranted: Flow<Boolean> = flowOf(isLocationGranted && isBluetoothGranted)

    /**
     * Bluetooth and location follow their flags; any other permission is refused.
     */
    override suspend fun request(p: Permission): Boolean =
        if (p is BluetoothPermission) {
            isBluetoothGranted
        } else if (p is LocationPermission) {
            isLocationGranted
        } else {
            false
        }

    /**
     * Empty flow: it completes without emitting, so collectors get no state.
     */
    override fun get(p: Permission): Flow<PermissionState<*>> = flowOf()

    /**
     * Counts the false flags, so 0 to 2; both denied gives 2.
     */
    override val deniedPermissionsCount: Flow<Int> = flowOf((!isLocationGranted).toInt() + (!isBluetoothGranted).toInt())

    private fun Boolean.toInt() = if (this) 1 else 0

    override val deniedOrDisabledPermissions: Flow<Pair<List<Permission>, List<Permission>>> = flowOf()

    /**
     * Mirrors the denied count, so both flows report the same value.
     */
    override val disabledServicesCount: Flow<Int> = deniedPermissionsCount
}
