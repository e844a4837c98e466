/*
 * Gives a Koin component a deferred getter for LocationService, which is resolved only when the
 * lambda is called.
 */
package bike.x.shared.viewModels.parkingSpot

import bike.x.shared.service.LocationService
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Every call goes to the root scope with the qualifier and parameters fixed when the provider was
 * created.
 */
internal fun KoinComponent.LocationServiceProvider(
    qualifier: Qualifier? = null,
    parameters: ParametersDefinition? = null,
): () -> LocationService = {
    getKoin().scopeRegistry.rootScope.get<LocationService>(qualifier = qualifier, parameters = parameters)
}
