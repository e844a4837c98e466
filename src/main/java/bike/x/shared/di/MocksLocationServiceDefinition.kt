/*
 * Provides LocationServiceMock as the LocationService, building a new instance per call and
 * ignoring scope and parameters.
 */
package bike.x.shared.di

import bike.x.shared.mocks.LocationServiceMock
import bike.x.shared.service.LocationService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MocksLocationServiceDefinition : (Scope, ParametersHolder) -> LocationService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): LocationService {
        return LocationServiceMock()
    }
}
