/*
 * Streams the parking spot for an id from the service, or a single null when no id is given.
 */
package bike.x.shared.viewModels.journey

import bike.x.shared.models.data.ParkingSpot
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

private suspend fun JourneyContentViewModel.emitParkingSpotById(
    collector: FlowCollector<ParkingSpot?>,
    spotId: String?,
) {

    collector.emitAll((spotId?.let { parkingSpotsService.parkingSpot(it) } ?: flowOf(null)))
}
