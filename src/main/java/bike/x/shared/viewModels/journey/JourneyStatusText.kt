package bike.x.shared.viewModels.journey

import bike.x.shared.models.Strings
import bike.x.shared.models.data.Journey

/**
 * Returns the status string for the [status]. Use to display the journey status as a text to the user.
 */
internal suspend fun journeyStatusText(status: Journey.JourneyStatus) =
    when (status) {
        is Journey.JourneyStatus.Pending -> "-"
        is Journey.JourneyStatus.Riding -> Strings.journeyStatusRiding
        is Journey.JourneyStatus.Paused -> Strings.journeyStatusPaused
        is Journey.JourneyStatus.Finished -> Strings.journeyStatusEnded
    }
