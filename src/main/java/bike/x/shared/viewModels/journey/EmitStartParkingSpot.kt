/*
 * Streams the journey's start parking spot from the service, looked up by its id.
 */
package bike.x.shared.viewModels.journey

import bike.x.shared.models.data.Journey
import bike.x.shared.models.data.ParkingSpot
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

private suspend fun JourneyContentViewModel.emitStartParkingSpot(
    collector: FlowCollector<ParkingSpot?>,
    journey: Journey,
) {

    val spotId = journey.startParkingSpot.id
    // Unlike the by-id variant, there is no null fallback here.
    collector.emitAll(parkingSpotsService.parkingSpot(spotId))
}
