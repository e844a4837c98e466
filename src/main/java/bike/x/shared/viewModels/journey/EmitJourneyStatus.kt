/*
 * Forwards each status the journey's status flow emits to the collector, suspending until that
 * flow completes.
 */
package bike.x.shared.viewModels.journey

import bike.x.shared.models.data.Journey
import bike.x.shared.models.data.Journey.JourneyStatus
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

private suspend fun FlowCollector<JourneyStatus>.emitJourneyStatus(journey: Journey) {
    emitAll(journey.status)
}
