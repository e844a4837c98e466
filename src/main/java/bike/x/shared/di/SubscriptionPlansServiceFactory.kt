/*
 * Koin definition function that builds a `SubscriptionPlansService` by returning a newly
 * constructed `SubscriptionPlansServiceImpl`.
 */
package bike.x.shared.di

import bike.x.shared.service.SubscriptionPlansService
import bike.x.shared.service.SubscriptionPlansServiceImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Factory for constructing `SubscriptionPlansService`
 */
internal object SubscriptionPlansServiceFactory : (Scope, ParametersHolder) -> SubscriptionPlansService {
    /**
     * The scope and parameters play no part, so every invocation yields an independent
     * implementation object with no injected collaborators.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): SubscriptionPlansService {
        return SubscriptionPlansServiceImpl()
    }
}
