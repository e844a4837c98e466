/*
 * Resolves a ParkingSpotsService from Koin's root scope whenever invoked, letting callers receive
 * it as a simple no-argument function.
 */
package bike.x.shared.viewModels.home

import bike.x.shared.service.ParkingSpotsService
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class ParkingSpotsServiceProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : Function0<ParkingSpotsService> {
    /**
     * The qualifier and parameters given at construction are reused unchanged on every call; Koin
     * throws when no matching definition exists.
     */
    override fun invoke(): ParkingSpotsService = component.getKoin().scopeRegistry.rootScope.get(
        ParkingSpotsService::class,
        qualifier = qualifier,
        parameters = parameters
    )
}
