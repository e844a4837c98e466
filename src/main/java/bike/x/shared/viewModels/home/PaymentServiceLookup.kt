/*
 * Resolves PaymentService lazily on first access, from the Koin root scope rather than any scope
 * this component owns, passing the qualifier and parameters through.
 */
package bike.x.shared.viewModels.home

import bike.x.shared.service.PaymentService

import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

fun KoinComponent.injectPaymentService(
    qualifier: Qualifier? = null,
    parameters: (() -> ParametersHolder)? = null,
): Lazy<PaymentService> = lazy { getKoin().scopeRegistry.rootScope.get(qualifier, parameters) }
