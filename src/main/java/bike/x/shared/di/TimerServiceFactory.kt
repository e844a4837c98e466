/*
 * Koin definition function that hands out a `TimerServiceImpl` supplied at construction, instead
 * of creating a new one.
 */
package bike.x.shared.di

import bike.x.shared.service.TimerService
import bike.x.shared.service.TimerServiceImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Factory for constructing `TimerService`
 */
internal class TimerServiceFactory(private val timerService: TimerServiceImpl) : (Scope, ParametersHolder) -> TimerService {
    /**
     * Returns the held instance on every call, ignoring the scope and parameters, so all lookups
     * through this factory share one object.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): TimerService {
        return timerService
    }
}
