/*
 * Provides GeoParkingSpotServiceMock as the GeoParkingSpotService, building a new mock per call
 * and ignoring both scope and parameters.
 */
package bike.x.shared.di

import bike.x.shared.mocks.GeoParkingSpotServiceMock
import bike.x.shared.service.GeoParkingSpotService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MocksGeoParkingSpotServiceDefinition : (Scope, ParametersHolder) -> GeoParkingSpotService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): GeoParkingSpotService =
        GeoParkingSpotServiceMock()
}
