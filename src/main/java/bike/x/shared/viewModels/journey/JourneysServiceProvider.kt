/*
 * Defers resolving JourneysService until the function is called, so Koin needs the definition only
 * by then. Every call repeats the root-scope lookup.
 */
package bike.x.shared.viewModels.journey

import bike.x.shared.service.JourneysService
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * The delegate which returns the [JourneysService] instance using the parameters.
 */
class JourneysServiceProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> JourneysService {
    /**
     * The parameters lambda, if any, is handed to Koin on each lookup; a missing definition makes
     * Koin throw.
     */
    override fun invoke() =
        component.getKoin().scopeRegistry.rootScope.get<JourneysService>(
            clazz = JourneysService::class,
            qualifier = qualifier,
            parameters = parameters
        )
}
