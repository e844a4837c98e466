/*
 * Provides ParkingSpotsServiceMock as the ParkingSpotsService, building a new instance on each
 * call and ignoring scope and parameters.
 */
package bike.x.shared.di

import bike.x.shared.mocks.ParkingSpotsServiceMock
import bike.x.shared.service.ParkingSpotsService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MocksParkingSpotsServiceDefinition : (Scope, ParametersHolder) -> ParkingSpotsService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ParkingSpotsService {
        return ParkingSpotsServiceMock()
    }
}
