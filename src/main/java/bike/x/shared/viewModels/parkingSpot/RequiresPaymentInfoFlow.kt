/*
 * Relays every value of a user's requiresPaymentInfo flow into an untyped collector, and suspends
 * until that source completes.
 */
package bike.x.shared.viewModels.parkingSpot

import bike.x.shared.models.data.User
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal object RequiresPaymentInfoFlow {

    suspend operator fun invoke(collector: FlowCollector<Any?>, user: User) {
        collector.emitAll(user.requiresPaymentInfo)
    }
}
