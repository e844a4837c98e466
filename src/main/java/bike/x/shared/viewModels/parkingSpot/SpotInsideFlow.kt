/*
 * Streams the view model's geoParkingSpotService.isInside result for the spot's uid into an
 * untyped collector. The service is read from the view model on each invocation.
 */
package bike.x.shared.viewModels.parkingSpot

import bike.x.shared.models.data.ParkingSpot
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal class SpotInsideFlow(private val viewModel: ParkingSpotViewModel) {

    suspend operator fun invoke(collector: FlowCollector<Any?>, spot: ParkingSpot) {
        collector.emitAll(viewModel.geoParkingSpotService.isInside(spot.uid))
    }
}
