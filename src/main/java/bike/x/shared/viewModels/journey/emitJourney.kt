package bike.x.shared.viewModels.journey

import bike.x.shared.models.data.Journey
import bike.x.shared.models.journey.ActiveJourney

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/**
 * Emits everything the journeys service emits for the given journey's id.
 */
private suspend fun FlowCollector<Journey?>.emitJourney(viewModel: JourneyViewModel, journey: ActiveJourney) {
    // emitAll returns only once the service flow completes, so nothing else is emitted before
    // then.
    emitAll(viewModel.journeysService.journeyById(journey.journeyId))
}
