/*
 * True only for NotAvailable; Unknown and Available both give false.
 */
package bike.x.shared.viewModels.selectBike

private val SelectBikeViewModel.BikeSelectionState.isSelectionUnavailable
    get() = this is SelectBikeViewModel.BikeSelectionState.NotAvailable
