/*
 * True only when backToOne is exactly true; null counts as false.
 */
package bike.x.shared.viewModels.selectBike

import bike.x.shared.models.data.ParkingSpot

private val ParkingSpot.isBackToOne
    get() = backToOne == true
