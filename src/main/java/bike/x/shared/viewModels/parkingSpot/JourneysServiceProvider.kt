/*
 * Gives a Koin component a deferred getter for JourneysService, which is resolved only when the
 * lambda is called.
 */
package bike.x.shared.viewModels.parkingSpot

import bike.x.shared.service.JourneysService
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Every call goes to the root scope with the qualifier and parameters fixed when the provider was
 * created.
 */
internal fun KoinComponent.JourneysServiceProvider(
    qualifier: Qualifier? = null,
    parameters: ParametersDefinition? = null,
): () -> JourneysService = {
    getKoin().scopeRegistry.rootScope.get<JourneysService>(qualifier = qualifier, parameters = parameters)
}
