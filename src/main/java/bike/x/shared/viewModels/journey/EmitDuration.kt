package bike.x.shared.viewModels.journey

import bike.x.shared.models.data.Journey.JourneyStatus
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.mapLatest

private suspend fun JourneyContentViewModel.emitDuration(
    collector: FlowCollector<Any?>,
    status: JourneyStatus,
) {

    // A finished journey only follows the journey itself; otherwise the duration is recomputed on every timer tick.
    collector.emitAll(
        if (status is JourneyStatus.Finished) {
            // mapLatest cancels an unfinished duration calculation when a newer journey value
            // arrives.
            journey.mapLatest(durationFinished())
        } else {
            // combine emits nothing until the timer tick and the journey have each emitted at
            // least once.
            combine(
                timerService.tick,
                journey,
                durationTicking(),
            )
        },
    )
}
