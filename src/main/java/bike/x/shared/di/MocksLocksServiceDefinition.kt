/*
 * Provides LocksServiceMock as the LocksService, building a new mock per call and ignoring scope
 * and parameters.
 */
package bike.x.shared.di

import bike.x.shared.mocks.LocksServiceMock
import bike.x.shared.service.LocksService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MocksLocksServiceDefinition : (Scope, ParametersHolder) -> LocksService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): LocksService {
        return LocksServiceMock()
    }
}
