/*
 * Declares permission operations: a suspending request that reports a Boolean outcome, a state
 * flow for each permission, and flows that sum up denied permissions and disabled services.
 */
package bike.x.shared.service

import com.splendo.kaluga.permissions.Permission
import com.splendo.kaluga.permissions.PermissionState

import kotlinx.coroutines.flow.Flow

interface PermissionsService {

    suspend fun request(permission: Permission): Boolean

    fun get(permission: Permission): Flow<PermissionState<*>>

    val deniedOrDisabledPermissions: Flow<Pair<List<Permission>, List<Permission>>>

    val deniedPermissionsCount: Flow<Int>

    val areAllPermissionGranted: Flow<Boolean>

    val disabledServicesCount: Flow<Int>

}
