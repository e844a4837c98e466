package bike.x.shared.viewModels.selectBike

import bike.x.shared.models.data.Bike

/**
 * A null bike maps to NotAvailable; this never yields Unknown.
 */
private fun parkingSpotBike(bike: Bike?) = bike?.let {
    SelectBikeViewModel.BikeSelectionState.Available(
        bike = it,
    )
} ?: SelectBikeViewModel.BikeSelectionState.NotAvailable
