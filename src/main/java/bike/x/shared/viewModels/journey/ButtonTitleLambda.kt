/*
 * Returns the localized button label for the journey status, matching connecting, unlock, pause,
 * end and close-receipt actions to the color and icon choices.
 */
package bike.x.shared.viewModels.journey

import bike.x.shared.models.Strings
import bike.x.shared.models.data.Journey

internal class ButtonTitleLambda {
    suspend operator fun invoke(
        journeyStatus: Journey.JourneyStatus,
        isLocked: Boolean,
        isConnected: Boolean,
        isEndZone: Boolean?,
    ): String = when (journeyStatus) {
        is Journey.JourneyStatus.Pending -> Strings.buttonConnecting
        is Journey.JourneyStatus.Paused -> Strings.journeyUnlockButton
        is Journey.JourneyStatus.Riding -> {
            // A locked bike in the end zone shows pause until it is connected, then end. Outside
            // the zone, or with an unknown zone, end shows even without a connection.
            if (isLocked) {
                if (isConnected && isEndZone == true) {
                    Strings.journeyEndButton
                } else if (isEndZone == true) {
                    Strings.journeyPauseButton
                } else {
                    Strings.journeyEndButton
                }
            } else {
                Strings.journeyPauseButton
            }
        }
        is Journey.JourneyStatus.Finished -> Strings.journeyCloseRideReceiptButton
    }
}
