/*
 * Wraps a Koin root-scope lookup of JourneysService in a Function0, so each invoke performs a
 * fresh resolution.
 */
package bike.x.shared.viewModels.home

import bike.x.shared.service.JourneysService
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class JourneysServiceProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : Function0<JourneysService> {
    /**
     * Whether repeated calls return the same instance depends on how JourneysService is declared
     * in the Koin modules.
     */
    override fun invoke(): JourneysService = component.getKoin().scopeRegistry.rootScope.get(
        JourneysService::class,
        qualifier = qualifier,
        parameters = parameters
    )
}
