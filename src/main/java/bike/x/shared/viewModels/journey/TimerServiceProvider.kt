/*
 * Fetches TimerService from Koin only when invoked, so each call yields whatever the registered
 * definition produces.
 */
package bike.x.shared.viewModels.journey

import bike.x.shared.service.TimerService
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * The delegate which returns the [TimerService] instance using the parameters.
 */
class TimerServiceProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> TimerService {
    /**
     * A single definition returns the same timer on each call, while a factory builds a new one
     * each time.
     */
    override fun invoke() =
        component.getKoin().scopeRegistry.rootScope.get<TimerService>(
            clazz = TimerService::class,
            qualifier = qualifier,
            parameters = parameters
        )
}
