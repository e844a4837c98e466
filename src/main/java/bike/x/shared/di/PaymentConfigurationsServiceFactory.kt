/*
 * Koin definition function that builds a `PaymentConfigurationsService` by creating a new
 * `PaymentConfigurationsServiceImpl` each time it runs.
 */
package bike.x.shared.di

import bike.x.shared.service.PaymentConfigurationsService
import bike.x.shared.service.PaymentConfigurationsServiceImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Factory for constructing `PaymentConfigurationsService`
 */
internal object PaymentConfigurationsServiceFactory : (Scope, ParametersHolder) -> PaymentConfigurationsService {
    /**
     * No dependencies are resolved from the scope, and any parameters supplied at lookup are
     * disregarded.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): PaymentConfigurationsService {
        return PaymentConfigurationsServiceImpl()
    }
}
