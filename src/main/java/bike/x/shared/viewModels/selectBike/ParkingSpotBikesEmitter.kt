package bike.x.shared.viewModels.selectBike

import bike.x.shared.models.data.ParkingSpot
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal class ParkingSpotBikesEmitter : suspend (FlowCollector<Any?>, Any?) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Any?>, value: Any?) {
        // Value must be a non-null ParkingSpot, otherwise the cast throws.
        collector.emitAll((value as ParkingSpot).bikesListFlow)
    }
}
