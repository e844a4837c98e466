/*
 * Wraps a Koin lookup of GeoParkingSpotService in a function value, so the service is fetched only
 * when invoked, with the stored qualifier and parameters on every lookup.
 */
package bike.x.shared.viewModels.journey

import bike.x.shared.service.GeoParkingSpotService
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * The delegate which returns the [GeoParkingSpotService] instance using the parameters.
 */
class GeoParkingSpotServiceProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> GeoParkingSpotService {
    /**
     * Whether calls share one instance depends on how the service is registered in Koin.
     */
    override fun invoke() =
        component.getKoin().scopeRegistry.rootScope.get<GeoParkingSpotService>(
            clazz = GeoParkingSpotService::class,
            qualifier = qualifier,
            parameters = parameters
        )
}
