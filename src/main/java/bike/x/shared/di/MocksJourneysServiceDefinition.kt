/*
 * Provides JourneysServiceMock as the JourneysService, building a new instance per call and
 * ignoring scope and parameters.
 */
package bike.x.shared.di

import bike.x.shared.mocks.JourneysServiceMock
import bike.x.shared.service.JourneysService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MocksJourneysServiceDefinition : (Scope, ParametersHolder) -> JourneysService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): JourneysService {
        return JourneysServiceMock()
    }
}
