/*
 * Emits the parking spot for an id into the collector. A null id gives one null value; otherwise
 * every value from the model's parkingSpot flow for that id is relayed.
 */
package bike.x.shared.viewModels.journey

import bike.x.shared.models.data.ParkingSpot
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

open internal class JourneyViewModelSpotFlow(private val model: JourneyViewModel) {

    suspend operator fun invoke(collector: FlowCollector<ParkingSpot?>, spotId: String?) {
        val flow = if (spotId == null) flowOf(null) else model.parkingSpotsService.parkingSpot(spotId)

        collector.emitAll(flow)
    }
}
