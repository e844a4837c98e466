/*
 * Koin definition function that exposes a `TimerServiceImpl`, given at construction, through its
 * `TimerServiceManaged` type.
 */
package bike.x.shared.di

import bike.x.shared.service.TimerServiceImpl
import bike.x.shared.service.TimerServiceManaged
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Factory for constructing `TimerServiceManaged`
 */
internal class TimerServiceManagedFactory(private val timerService: TimerServiceImpl) : (Scope, ParametersHolder) -> TimerServiceManaged {
    /**
     * Every call returns the same held object rather than a new one, so callers resolving
     * `TimerServiceManaged` here share that instance.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): TimerServiceManaged {
        return timerService
    }
}
