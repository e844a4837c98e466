/*
 * Koin definition that builds the Bluetooth instance from the BluetoothBuilder registered in the
 * same Koin graph.
 */
package bike.x.shared.di

import com.splendo.kaluga.bluetooth.Bluetooth
import com.splendo.kaluga.bluetooth.BluetoothBuilder
import com.splendo.kaluga.bluetooth.device.ConnectionSettings
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class BluetoothDefinition : (Scope, ParametersHolder) -> Bluetooth {
    override operator fun invoke(scope: Scope, parameters: ParametersHolder): Bluetooth {
        // Resolving BluetoothBuilder throws if no such definition is registered; reconnection is
        // capped by Limited(3).
        return scope.get<BluetoothBuilder>().create(
            ConnectionSettings(ConnectionSettings.ReconnectionSettings.Limited(3)), false
        )
    }
}
