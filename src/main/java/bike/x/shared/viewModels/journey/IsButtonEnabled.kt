/*
 * Enables the button in every journey status except Pending.
 */
package bike.x.shared.viewModels.journey

import bike.x.shared.models.data.Journey.JourneyStatus

private suspend fun isButtonEnabled(status: JourneyStatus) = when (status) {
    JourneyStatus.Paused, JourneyStatus.Riding, JourneyStatus.Finished -> true
    JourneyStatus.Pending -> false
}
