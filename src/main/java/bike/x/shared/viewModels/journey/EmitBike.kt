/*
 * Forwards each bike value from the journey's bike flow to the collector, suspending until that
 * flow completes.
 */
package bike.x.shared.viewModels.journey

import bike.x.shared.models.data.Bike
import bike.x.shared.models.data.Journey
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

private suspend fun FlowCollector<Bike>.emitBike(journey: Journey) {
    emitAll(journey.bike)
}
