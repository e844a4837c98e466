/*
 * Builds a BluetoothMonitoringService mock whose Bluetooth permission state is fixed when the
 * definition is created.
 */
package bike.x.shared.di

import bike.x.shared.mocks.BluetoothMonitoringMock
import bike.x.shared.service.BluetoothMonitoringService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class MocksBluetoothMonitoringServiceDefinition(
    private val isBluetoothGranted: Boolean
) : (Scope, ParametersHolder) -> BluetoothMonitoringService {

    /**
     * Each call passes the same stored flag, so every mock from one definition reports the same
     * state.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): BluetoothMonitoringService =
        BluetoothMonitoringMock(isBluetoothGranted)
}
