package bike.x.shared.viewModels.journey

import bike.x.shared.models.data.Bike
import bike.x.shared.models.data.Lock

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

/**
 * Emits everything the bike's lock flow emits, or a single null when there is no bike.
 */
internal suspend fun FlowCollector<Lock?>.emitBikeLocks(bike: Bike?) {
    // A null bike still emits one null, so collectors get a value and the flow completes.
    emitAll(bike?.lock ?: flowOf(null))
}
