/*
 * Koin definition for Bluetooth monitoring: each invoke call returns a new
 * BluetoothMonitoringImpl, using neither the scope nor the parameters it receives.
 */
package bike.x.shared.di

import bike.x.shared.service.BluetoothMonitoringImpl
import bike.x.shared.service.BluetoothMonitoringService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class BluetoothMonitoringServiceDefinition : (Scope, ParametersHolder) -> BluetoothMonitoringService {
   override operator fun invoke(scope: Scope, parameters: ParametersHolder): BluetoothMonitoringService {
       return BluetoothMonitoringImpl()
   }
}
