/*
 * Provides BikesServiceMock as the BikesService, building a new mock per call and ignoring scope
 * and parameters.
 */
package bike.x.shared.di

import bike.x.shared.mocks.BikesServiceMock
import bike.x.shared.service.BikesService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MocksBikesServiceDefinition : (Scope, ParametersHolder) -> BikesService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): BikesService {
        return BikesServiceMock()
    }
}
