/*
 * Koin definition function that builds a `UserAuthService` by creating a new
 * `UserAuthServiceImpl`.
 */
package bike.x.shared.di

import bike.x.shared.service.UserAuthService
import bike.x.shared.service.UserAuthServiceImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Factory for constructing `UserAuthService`
 */
internal object UserAuthServiceFactory : (Scope, ParametersHolder) -> UserAuthService {
    /**
     * Ignores the scope and parameters, so each invocation returns a separate implementation
     * instance with no injected dependencies.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): UserAuthService {
        return UserAuthServiceImpl()
    }
}
