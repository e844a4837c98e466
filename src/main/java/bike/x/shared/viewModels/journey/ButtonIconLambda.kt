/*
 * Chooses the action button icon, or no icon while the journey is pending, using the same branches
 * as the color and title choices.
 */
package bike.x.shared.viewModels.journey

import bike.x.shared.models.data.Journey
import bike.x.shared.resources.Images
import com.splendo.kaluga.resources.Image

internal class ButtonIconLambda {
    suspend operator fun invoke(
        journeyStatus: Journey.JourneyStatus,
        isLocked: Boolean,
        isConnected: Boolean,
        isEndZone: Boolean?,
    ): Image? = when (journeyStatus) {
        is Journey.JourneyStatus.Pending -> null
        is Journey.JourneyStatus.Paused -> Images.unlocked
        is Journey.JourneyStatus.Riding -> {
            // While riding, the locked icon shows when the bike is unlocked, or when it is locked
            // inside the end zone but not connected; in every other case the finish icon shows.
            if (isLocked) {
                if (isConnected && isEndZone == true) {
                    Images.finish
                } else if (isEndZone == true) {
                    Images.locked
                } else {
                    Images.finish
                }
            } else {
                Images.locked
            }
        }
        is Journey.JourneyStatus.Finished -> Images.close
    }
}
