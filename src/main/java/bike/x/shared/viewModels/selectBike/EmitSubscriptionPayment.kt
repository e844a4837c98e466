/*
 * Forwards a subscription's payment configuration flow into the current collector, suspending
 * until that flow completes.
 */
package bike.x.shared.viewModels.selectBike

import bike.x.shared.models.data.PaymentConfiguration
import bike.x.shared.models.data.Subscription
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

private suspend fun FlowCollector<PaymentConfiguration?>.emitSubscriptionPayment(subscription: Subscription?) {
    // A missing subscription yields one null emission rather than an empty flow.
    val subscriptionPaymentFlow: Flow<PaymentConfiguration?> = subscription?.paymentConfiguration ?: flowOf(null)
    emitAll(subscriptionPaymentFlow)
}
