/*
 * Picks the button's text color; each value is the on-color that pairs with the background the
 * color choice gives for the same inputs.
 */
package bike.x.shared.viewModels.journey

import bike.x.shared.models.data.Journey
import bike.x.shared.resources.Colors

internal class ButtonTitleColorLambda {
    suspend operator fun invoke(
        journeyStatus: Journey.JourneyStatus,
        isLocked: Boolean,
        isConnected: Boolean,
        isEndZone: Boolean?,
    ): Int = when (journeyStatus) {
        is Journey.JourneyStatus.Pending -> Colors.onBackground3
        is Journey.JourneyStatus.Paused -> Colors.onUnlock
        is Journey.JourneyStatus.Riding -> {
            // Example: riding, locked, isConnected false and isEndZone true skip the first branch
            // and match the second, which gives the pause text color.
            if (isLocked) {
                if (isConnected && isEndZone == true) {
                    Colors.onPrimary
                } else if (isEndZone == true) {
                    Colors.onPause
                } else {
                    Colors.onPrimary
                }
            } else {
                Colors.onPause
            }
        }
        is Journey.JourneyStatus.Finished -> Colors.onPrimary
    }
}
