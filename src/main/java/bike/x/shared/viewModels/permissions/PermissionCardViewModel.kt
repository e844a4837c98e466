/*
 * Drives one permission card by turning the card's type into flows of permission states plus a
 * monitoring flag, folding them into one PermissionsState and mapping that to a button view model.
 * Locked or disabled cards open system settings for the type, requestable cards request each
 * permission in turn, and granted cards get a button with no action.
 */
package bike.x.shared.viewModels.permissions

import bike.x.shared.models.AppPermissions
import bike.x.shared.models.asSystemSettings
import bike.x.shared.models.data.PermissionCardData
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.navigation.openSystemSettings
import bike.x.shared.service.PermissionsService
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import com.splendo.kaluga.architecture.viewmodel.BaseViewModel
import com.splendo.kaluga.permissions.PermissionState
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent

class PermissionCardViewModel(
    private val permissionCardData: PermissionCardData,
    private val navigator: HomeRoutingNavigator
) : BaseViewModel(), KoinComponent {

    // Resolved lazily from Koin's root scope
    private val permissionsService: PermissionsService by lazy {
        getKoin().scopeRegistry.rootScope.get()
    }

    val title = permissionCardData.title
    val description = permissionCardData.description
    val imagePlaceholder = permissionCardData.imagePlaceHolder
    /**
     * Reading permissionsService here makes the lazy Koin lookup run while the view model is being
     * constructed.
     */
    private val permissionsListAsFlow =
        AppPermissions.getPermissions(permissionCardData.type).map(permissionsService::get)

    private val isEnabled = AppPermissions.getMonitoring(permissionCardData.type).isEnabled()

    /**
     * Requestable takes precedence over Locked, so a list with one Requestable and one Locked
     * state gives REQUESTABLE, and anything else counts as GRANTED.
     */
    private val permissionsState = combine(permissionsListAsFlow) {
        when {
            it.any { permissionState -> permissionState is PermissionState.Denied.Requestable } -> PermissionsState.REQUESTABLE
            it.any { permissionState -> permissionState is PermissionState.Denied.Locked } -> PermissionsState.LOCKED
            else -> PermissionsState.GRANTED
        }
    }

    /**
     * When monitoring is off, DISABLED replaces every permission result.
     */
    private val permissionWithEnabledState =
        isEnabled.combine(permissionsState) { isEnabled, permissionState ->
            if (!isEnabled) PermissionsState.DISABLED else permissionState
        }

    /**
     * The observable holds null until both isEnabled and every permission flow have emitted.
     */
    val buttonViewModel = permissionWithEnabledState.map {
        when (it) {
            // Both states share the same button and send the user to system settings.
            PermissionsState.LOCKED,
                PermissionsState.DISABLED -> PermissionButtonViewModel(
                permissionCardData.buttonTitle,
                permissionCardData.buttonIcon,
                true
            ) {
                navigator.openSystemSettings(permissionCardData.type.asSystemSettings())
            }

            PermissionsState.REQUESTABLE -> PermissionButtonViewModel(
                permissionCardData.buttonTitle,
                permissionCardData.buttonIcon,
                true
            ) {
                coroutineScope.launch {
                    AppPermissions.getPermissions(permissionCardData.type).forEach {
                        // Joining each launch makes the requests run one after another, in list
                        // order.
                        launch { permissionsService.request(it) }.join()
                    }
                }
            }

            // A granted card's button has its flag set to false and an empty action.
            PermissionsState.GRANTED -> PermissionButtonViewModel(
                permissionCardData.buttonTitle,
                permissionCardData.buttonIcon,
                false
            ) { }
        }
    }.toInitializedObservable(null, coroutineScope)

    enum class PermissionsState {
        LOCKED, REQUESTABLE, GRANTED, DISABLED
    }
}
