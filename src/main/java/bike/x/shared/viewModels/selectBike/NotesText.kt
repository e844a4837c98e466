/*
 * Gives the not-available notes string for NotAvailable selections, and empty text for Unknown or
 * Available.
 */
package bike.x.shared.viewModels.selectBike

import bike.x.shared.models.Strings

private fun notesText(
    state: SelectBikeViewModel.BikeSelectionState
) =
    if (state is SelectBikeViewModel.BikeSelectionState.NotAvailable) {
        Strings.selectBikeNotAvailableText
    } else {
        ""
    }
