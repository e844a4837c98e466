/*
 * Picks the choose-bike string while bike selection is visible, otherwise the reservation bottom
 * string.
 */
package bike.x.shared.viewModels.parkingSpot

import bike.x.shared.models.Strings

internal suspend fun bottomLabelText(isSelectBikeVisible: Boolean): String {
    return if (isSelectBikeVisible) Strings.parkingSpotChooseBikeText else Strings.reservationBottomText
}
