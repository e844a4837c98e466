/*
 * Supplies the platform Koin declarations as singletons: a Permissions object with Bluetooth and
 * location registered, a LocationPermission, and the location and Bluetooth builders built on that
 * Permissions.
 */
package bike.x.shared.di

import com.splendo.kaluga.bluetooth.BluetoothBuilder
import com.splendo.kaluga.location.LocationStateRepoBuilder
import com.splendo.kaluga.permissions.Permissions
import com.splendo.kaluga.permissions.PermissionsBuilder
import com.splendo.kaluga.permissions.bluetooth.registerBluetoothPermission
import com.splendo.kaluga.permissions.location.LocationPermission
import com.splendo.kaluga.permissions.location.registerLocationPermission
import org.koin.core.module.Module

object PlatformModuleFactory: BasePlatformModuleFactory() {
    override val declaration: Module.() -> Unit =  {
        single<Permissions> {
            // Both permission types are registered here so the builders below can request them
            // through this one Permissions object.
            Permissions(
                PermissionsBuilder().apply {
                    registerBluetoothPermission()
                    registerLocationPermission()
                }
            )
        }

        single<LocationPermission> {
            LocationPermission(false, true)
        }

        single {
            // get() resolves the Permissions single above, so this builder and BluetoothBuilder
            // share one instance.
            LocationStateRepoBuilder(permissions = get())
        }

        single {
            BluetoothBuilder(permissions = get())
        }
    }
}
