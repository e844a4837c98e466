/*
 * Decides whether the reservation button shows from the loading flag, bike selection and active
 * count.
 */
package bike.x.shared.viewModels.parkingSpot

internal suspend fun isReservationButtonVisible(
    isLoading: Boolean,
    hasBikeSelected: Boolean,
    activeCount: Int
): Boolean {
    // Always hidden while loading; for example, no bike selected with a count of 2 gives false.
    return !isLoading && (hasBikeSelected || activeCount == 0)
}
