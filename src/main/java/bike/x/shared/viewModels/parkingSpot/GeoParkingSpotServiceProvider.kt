/*
 * Gives a Koin component a deferred getter for GeoParkingSpotService, so the lookup is postponed
 * until first use.
 */
package bike.x.shared.viewModels.parkingSpot

import bike.x.shared.service.GeoParkingSpotService
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Each call of the returned lambda resolves from the root scope, not the component's own scope,
 * with the captured qualifier and parameters.
 */
internal fun KoinComponent.GeoParkingSpotServiceProvider(
    qualifier: Qualifier? = null,
    parameters: ParametersDefinition? = null,
): () -> GeoParkingSpotService = {
    getKoin().scopeRegistry.rootScope.get<GeoParkingSpotService>(qualifier = qualifier, parameters = parameters)
}
