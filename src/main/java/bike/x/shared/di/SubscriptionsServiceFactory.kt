/*
 * Koin definition function that builds a `SubscriptionsService` by instantiating
 * `SubscriptionsServiceImpl` without any arguments.
 */
package bike.x.shared.di

import bike.x.shared.service.SubscriptionsService
import bike.x.shared.service.SubscriptionsServiceImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Factory for constructing `SubscriptionsService`
 */
internal object SubscriptionsServiceFactory : (Scope, ParametersHolder) -> SubscriptionsService {
    /**
     * Each call creates a new instance and ignores both the scope and the supplied parameters
     * entirely.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): SubscriptionsService {
        return SubscriptionsServiceImpl()
    }
}
