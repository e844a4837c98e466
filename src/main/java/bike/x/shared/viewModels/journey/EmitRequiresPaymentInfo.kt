/*
 * Replays a user's requiresPaymentInfo flow into this collector.
 */
package bike.x.shared.viewModels.journey

import bike.x.shared.models.data.User
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

@Suppress("UNCHECKED_CAST")
internal suspend inline fun <T> FlowCollector<T>.emitRequiresPaymentInfo(user: User) {
    // The cast is unchecked, so T must match that flow's element type or collectors hit a
    // ClassCastException.
    emitAll(user.requiresPaymentInfo as Flow<T>)
}
