/*
 * Maps a nullable bike to Available wrapping it, or to NotAvailable when null.
 */
package bike.x.shared.viewModels.selectBike

import bike.x.shared.models.data.Bike

internal fun Bike?.bikeSelectionState() = this?.let {
    SelectBikeViewModel.BikeSelectionState.Available(
        bike = it,
    )
} ?: SelectBikeViewModel.BikeSelectionState.NotAvailable
