package bike.x.shared.viewModels.selectBike

import bike.x.shared.models.data.User
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/** Forwards the user's payment-info requirement flow into the collector. */
internal suspend inline fun FlowCollector<Any?>.emitPaymentInfo(
    user: User
) {
    // Suspends until the requirement flow completes, passing on each value it emits.
    emitAll(user.requiresPaymentInfo)
}
