/*
 * Reads a journey's duration and exposes it as a one-argument suspend function for finished
 * journeys.
 */
package bike.x.shared.viewModels.journey

import bike.x.shared.models.data.Journey

internal class DurationLambda {
    suspend operator fun invoke(journey: Journey): Long = journey.duration()
}

internal fun durationFinished(): suspend (Journey) -> Long = DurationLambda()::invoke
