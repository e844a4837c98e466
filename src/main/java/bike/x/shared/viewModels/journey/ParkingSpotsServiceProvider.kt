/*
 * Gives callers a ParkingSpotsService as a function value, resolved from Koin's root scope on each
 * invoke and not at construction.
 */
package bike.x.shared.viewModels.journey

import bike.x.shared.service.ParkingSpotsService
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * The delegate which returns the [ParkingSpotsService] instance using the parameters.
 */
class ParkingSpotsServiceProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> ParkingSpotsService {
    /**
     * This always uses the root scope, so a definition registered only in a narrower scope is not
     * found here.
     */
    override fun invoke() =
        component.getKoin().scopeRegistry.rootScope.get<ParkingSpotsService>(
            clazz = ParkingSpotsService::class,
            qualifier = qualifier,
            parameters = parameters
        )
}
