/*
 * Registers AxaLockServiceMock as the AxaLockService: each call ignores scope and parameters and
 * returns a new mock.
 */
package bike.x.shared.di

import bike.x.shared.mocks.AxaLockServiceMock
import bike.x.shared.service.AxaLockService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MocksAxaLockServiceDefinition : (Scope, ParametersHolder) -> AxaLockService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): AxaLockService {
        return AxaLockServiceMock()
    }
}
