/*
 * Builds the state of a permissions screen from a shared permissions service. The service's stream
 * of denied permissions and disabled services becomes a list of card view models, one per
 * supported permission type, each given the home navigator. The two count streams become a
 * pluralised subtitle. Both outputs are initialized observables collected in the view model's
 * coroutine scope, so they hold an empty list and an empty string until the service first emits.
 */
package bike.x.shared.viewModels.permissions

import bike.x.shared.models.AppPermissions
import bike.x.shared.models.Plurals
import bike.x.shared.models.Strings
import bike.x.shared.models.data.PermissionCardData
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.resources.Images
import bike.x.shared.service.PermissionsService
import com.splendo.kaluga.alerts.AlertPresenter
import com.splendo.kaluga.architecture.observable.FlowInitializedObservable
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import com.splendo.kaluga.architecture.viewmodel.BaseViewModel
import com.splendo.kaluga.permissions.Permission
import com.splendo.kaluga.permissions.bluetooth.BluetoothPermission
import com.splendo.kaluga.permissions.location.LocationPermission
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import org.koin.core.component.KoinComponent

class PermissionsViewModel(
    val alertPresenter: AlertPresenter.Builder,
    val navigator: HomeRoutingNavigator
) : BaseViewModel(), KoinComponent {

    // Resolved lazily from Koin's root scope
    private val permissionsService: PermissionsService by lazy {
        getKoin().scopeRegistry.rootScope.get<PermissionsService>()
    }

    /**
     * Reading the service here resolves it from Koin during construction, so the lazy delegate
     * above must stay declared before these fields.
     */
    private val deniedPermissionsCount: Flow<Int> = permissionsService.deniedPermissionsCount
    private val disabledServicesCount: Flow<Int> = permissionsService.disabledServicesCount

    internal val permissionCardViewModels: FlowInitializedObservable<List<PermissionCardViewModel>> =
        permissionsService.deniedOrDisabledPermissions
            .mapLatest { (denied, disabled) ->
                val permissionCardData = denied.map { createPermissionCardData(it, false) } +
                        disabled.map { createPermissionCardData(it, true) }

                // Drops permissions that have no card and keeps the first card per type. Denied
                // entries come first, so a permission that is both denied and has its service
                // disabled shows the permission card, not the service card.
                permissionCardData
                    .filterNotNull()
                    .distinctBy { it.type }
            }
            .map { cardData ->
                cardData.map { card ->
                    PermissionCardViewModel(card, navigator)
                }
            }
            .toInitializedObservable(emptyList(), coroutineScope)

    /**
     * Only Bluetooth and location permissions map to cards, and any other permission gives null.
     * The disabled-service flag changes only the title and button text, while the description,
     * images and type stay the same.
     */
    private fun createPermissionCardData(
        permission: Permission,
        isServiceDisabled: Boolean
    ): PermissionCardData? {
        return when (permission) {
            is BluetoothPermission -> PermissionCardData(
                if (isServiceDisabled) Strings.servicesBluetoothTitle else Strings.permissionsBluetoothTitle,
                Strings.permissionsBluetoothDescription,
                Images.bluetoothPermissions,
                if (isServiceDisabled) Strings.servicesBluetoothButtonTitle else Strings.permissionsBluetoothButtonTitle,
                Images.bluetooth,
                AppPermissions.BLUETOOTH
            )

            is LocationPermission -> PermissionCardData(
                if (isServiceDisabled) Strings.servicesLocationTitle else Strings.permissionsLocationTitle,
                Strings.permissionsLocationDescription,
                Images.locationPermissions,
                if (isServiceDisabled) Strings.servicesLocationButtonTitle else Strings.permissionsLocationButtonTitle,
                Images.location,
                AppPermissions.LOCATION
            )

            else -> null
        }
    }

    /**
     * Returns the same observable as the internal property, so callers outside the module can
     * reach it.
     */
    fun getPermissionCardViewModels(): FlowInitializedObservable<List<PermissionCardViewModel>> =
        permissionCardViewModels

    val title = Strings.permissionsTitle
    /**
     * combine emits only after both counts have emitted once. For example, 1 disabled and 5 denied
     * give max(1, 2) = 2, while 3 disabled and 0 denied give 3.
     */
    val subtitle: FlowInitializedObservable<String> =
        combine(
            disabledServicesCount,
            deniedPermissionsCount
        ) { disabled, denied ->
            // Denied permissions are capped at 2 before comparing with disabled services
            Plurals.permissionsSubtitleFormat(maxOf(disabled, minOf(denied, 2)))
        }.toInitializedObservable("", this.coroutineScope)
}
