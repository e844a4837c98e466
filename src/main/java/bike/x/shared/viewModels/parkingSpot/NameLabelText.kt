/*
 * Returns the parking spot's name field unchanged as label text.
 */
package bike.x.shared.viewModels.parkingSpot

import bike.x.shared.models.data.ParkingSpot

internal suspend fun nameLabelText(spot: ParkingSpot): String = spot.name
