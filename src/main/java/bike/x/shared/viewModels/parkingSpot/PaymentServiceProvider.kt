/*
 * Gives a Koin component a deferred getter for PaymentService, which is resolved only when the
 * lambda is called.
 */
package bike.x.shared.viewModels.parkingSpot

import bike.x.shared.service.PaymentService
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Every call goes to the root scope with the qualifier and parameters captured at creation.
 */
internal fun KoinComponent.PaymentServiceProvider(
    qualifier: Qualifier? = null,
    parameters: ParametersDefinition? = null,
): () -> PaymentService = {
    getKoin().scopeRegistry.rootScope.get<PaymentService>(qualifier = qualifier, parameters = parameters)
}
