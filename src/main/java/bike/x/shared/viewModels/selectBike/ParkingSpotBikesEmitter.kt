/*
 * Switches from a parking spot to its bikes-list flow; emitAll suspends the caller until that flow
 * completes or the collection is cancelled.
 */
package bike.x.shared.viewModels.selectBike

import bike.x.shared.models.data.ParkingSpot
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal class ParkingSpotBikesEmitter : suspend (FlowCollector<Any?>, ParkingSpot) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Any?>, value: ParkingSpot) {
        // Forwards every bikes list the spot emits.
        collector.emitAll(value.bikesListFlow)
    }
}
