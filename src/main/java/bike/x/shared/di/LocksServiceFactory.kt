/*
 * Koin definition function that builds a `LocksService` by creating a new `LocksServiceImpl` on
 * each invocation.
 */
package bike.x.shared.di

import bike.x.shared.service.LocksService
import bike.x.shared.service.LocksServiceImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Factory for constructing `LocksService`
 */
internal object LocksServiceFactory : (Scope, ParametersHolder) -> LocksService {
    /**
     * Both the scope and the parameters are ignored, since the implementation takes no constructor
     * arguments.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): LocksService {
        return LocksServiceImpl()
    }
}
