/*
 * Relays every value of a parking spot's availableBikesCount flow into an untyped collector, and
 * suspends until that source flow completes.
 */
package bike.x.shared.viewModels.parkingSpot

import bike.x.shared.models.data.ParkingSpot
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal object AvailableBikesCountFlow {

    suspend operator fun invoke(collector: FlowCollector<Any?>, spot: ParkingSpot) {
        collector.emitAll(spot.availableBikesCount)
    }
}
