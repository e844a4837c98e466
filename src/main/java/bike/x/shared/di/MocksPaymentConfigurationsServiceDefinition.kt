/*
 * Provides PaymentConfigurationsServiceMock as the PaymentConfigurationsService, building a new
 * mock on each call without reading the scope or any parameters.
 */
package bike.x.shared.di

import bike.x.shared.mocks.PaymentConfigurationsServiceMock
import bike.x.shared.service.PaymentConfigurationsService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MocksPaymentConfigurationsServiceDefinition : (Scope, ParametersHolder) -> PaymentConfigurationsService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PaymentConfigurationsService =
        PaymentConfigurationsServiceMock()
}
