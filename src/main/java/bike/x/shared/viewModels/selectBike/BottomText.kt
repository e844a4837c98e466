/*
 * Chooses the bottom text by selection state: the general select-bike string while Unknown, the
 * not-available string for NotAvailable, and empty text once Available.
 */
package bike.x.shared.viewModels.selectBike

import bike.x.shared.models.Strings

private fun bottomText(
    parkingSpotBikes: SelectBikeViewModel.BikeSelectionState
) = when (parkingSpotBikes) {
    is SelectBikeViewModel.BikeSelectionState.Unknown ->
        Strings.selectBikeBottomText
    is SelectBikeViewModel.BikeSelectionState.NotAvailable ->
        Strings.selectBikeNotAvailableBottomText
    is SelectBikeViewModel.BikeSelectionState.Available ->
        ""
}
