/*
 * Formats a duration as display text through the shared asDuration extension.
 */
package bike.x.shared.viewModels.journey

import bike.x.shared.util.asDuration

internal class DurationTextLambda {
    suspend operator fun invoke(tick: Long, duration: Long): String {
        return duration.asDuration()
    }
}
