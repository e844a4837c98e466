/*
 * Koin definition function that builds an `AxaLockService` by creating a new `AxaLockServiceImpl`.
 */
package bike.x.shared.di

import bike.x.shared.service.AxaLockService
import bike.x.shared.service.AxaLockServiceImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Factory for constructing `AxaLockService`
 */
internal object AxaLockServiceFactory : (Scope, ParametersHolder) -> AxaLockService {
    /**
     * Ignores both the scope and the parameters, so each call returns a fresh instance.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): AxaLockService {
        return AxaLockServiceImpl()
    }
}
