/*
 * Maps an ActiveJourneysState to one flow and relays every value of it to the given collector. For
 * journeys, one bike flow per active entry is built from the model's bikes service.
 */
package bike.x.shared.viewModels.journey

import bike.x.shared.models.journey.ActiveJourneysState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.transformLatest

open internal class JourneyViewModelActiveFlow(private val model: JourneyViewModel) {

    suspend operator fun invoke(collector: FlowCollector<Any>, state: ActiveJourneysState) {
        val flow = when (state) {
            is ActiveJourneysState.Empty -> flowOf(emptyList<Any?>())
            is ActiveJourneysState.Journeys ->
                with(state.active
                        .map { active ->
                            model.bikesService.bikeById(active.bikeId)
                                    .transformLatest { bike -> log.d { "BIKES_LATEST=${bike?.uid}" }; emit(bike) }
                                    .transformLatest { bike -> emit(bike) }
                        }) {
                    if (isEmpty()) {
                        flowOf(emptyList<Any?>())
                    } else {
                        combineJourneyFlows(toTypedArray())
                    }
                }
        }
        // emitAll collects the chosen flow into the collector and suspends for as long as that
        // flow runs.
        collector.emitAll(flow)
    }
}
