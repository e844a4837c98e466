/*
 * Picks the journey action button's background color from the journey status and, while riding,
 * from the lock, connection and end-zone flags; it follows the matching title, title-color and
 * icon choices branch for branch.
 */
package bike.x.shared.viewModels.journey

import bike.x.shared.models.data.Journey
import bike.x.shared.resources.Colors

internal class ButtonColorLambda {
    suspend operator fun invoke(
        journeyStatus: Journey.JourneyStatus,
        isLocked: Boolean,
        isConnected: Boolean,
        isEndZone: Boolean?,
    ): Int = when (journeyStatus) {
        is Journey.JourneyStatus.Pending -> Colors.background
        is Journey.JourneyStatus.Paused -> Colors.unlock
        is Journey.JourneyStatus.Riding -> {
            if (isLocked) {
                // A null end-zone flag is treated the same as being outside the end zone.
                if (isConnected && isEndZone == true) {
                    Colors.primary
                } else if (isEndZone == true) {
                    Colors.pause
                } else {
                    Colors.primary
                }
            } else {
                Colors.pause
            }
        }
        is Journey.JourneyStatus.Finished -> Colors.primary
    }
}
