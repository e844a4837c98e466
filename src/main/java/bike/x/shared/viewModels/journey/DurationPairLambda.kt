/*
 * Recomputes the duration from the latest journey and exposes it as a suspend function that takes
 * a previous value and the next journey.
 */
package bike.x.shared.viewModels.journey

import bike.x.shared.models.data.Journey

internal class DurationPairLambda {
    suspend operator fun invoke(prev: Long, next: Journey): Long = next.duration()
}

internal fun durationTicking(): suspend (Long, Journey) -> Long = DurationPairLambda()::invoke
