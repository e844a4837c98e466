/*
 * Builds a PermissionsService mock whose location and Bluetooth grant states are fixed when the
 * definition is constructed.
 */
package bike.x.shared.di

import bike.x.shared.mocks.PermissionsServiceMock
import bike.x.shared.service.PermissionsService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class MocksPermissionsServiceDefinition(
    private val isLocationGranted: Boolean,
    private val isBluetoothGranted: Boolean,
) : (Scope, ParametersHolder) -> PermissionsService {

    /**
     * Argument order matters: both are Booleans, so swapping them compiles but inverts which
     * permission appears granted.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): PermissionsService =
        PermissionsServiceMock(isLocationGranted, isBluetoothGranted)
}
