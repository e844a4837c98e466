/*
 * Passes the given flag through unchanged as the select-bike button's visibility.
 */
package bike.x.shared.viewModels.parkingSpot

internal suspend fun isSelectBikeButtonVisible(visible: Boolean): Boolean = visible
