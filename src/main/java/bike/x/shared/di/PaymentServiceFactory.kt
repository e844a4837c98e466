/*
 * Koin definition function that builds a `PaymentService` by returning a new `PaymentServiceImpl`.
 */
package bike.x.shared.di

import bike.x.shared.service.PaymentService
import bike.x.shared.service.PaymentServiceImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Factory for constructing `PaymentService`
 */
internal object PaymentServiceFactory : (Scope, ParametersHolder) -> PaymentService {
    /**
     * Neither the scope nor the parameters influence the result, and each call allocates a
     * separate object.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): PaymentService {
        return PaymentServiceImpl()
    }
}
