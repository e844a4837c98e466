/*
 * Koin definition function that builds a `PoolsService` by instantiating `PoolsServiceImpl` on
 * each invocation.
 */
package bike.x.shared.di

import bike.x.shared.service.PoolsService
import bike.x.shared.service.PoolsServiceImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Factory for constructing `PoolsService`
 */
internal object PoolsServiceFactory : (Scope, ParametersHolder) -> PoolsService {
    /**
     * Nothing is resolved from the scope, and the parameters are unused, so every call creates a
     * new object.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): PoolsService {
        return PoolsServiceImpl()
    }
}
