/*
 * Gives an available selection's bike type as its localized text.
 */
package bike.x.shared.viewModels.selectBike

private fun bikeTypeText(state: SelectBikeViewModel.BikeSelectionState.Available) =
    state.bike.type.localizedValue()
