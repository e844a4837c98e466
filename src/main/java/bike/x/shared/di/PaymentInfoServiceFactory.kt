/*
 * Koin definition function that builds a `PaymentInfoService` using `PaymentInfoServiceImpl` as
 * the concrete type.
 */
package bike.x.shared.di

import bike.x.shared.service.PaymentInfoService
import bike.x.shared.service.PaymentInfoServiceImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Factory for constructing `PaymentInfoService`
 */
internal object PaymentInfoServiceFactory : (Scope, ParametersHolder) -> PaymentInfoService {
    /**
     * Each call constructs a new instance and ignores both the scope and the parameters.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): PaymentInfoService {
        return PaymentInfoServiceImpl()
    }
}
