/*
 * Provides PoolsServiceMock as the PoolsService, building a new mock per call and ignoring scope
 * and parameters.
 */
package bike.x.shared.di

import bike.x.shared.mocks.PoolsServiceMock
import bike.x.shared.service.PoolsService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MocksPoolsServiceDefinition : (Scope, ParametersHolder) -> PoolsService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PoolsService {
        return PoolsServiceMock()
    }
}
