/*
 * Returns the parking spot's description field unchanged as label text.
 */
package bike.x.shared.viewModels.parkingSpot

import bike.x.shared.models.data.ParkingSpot

internal suspend fun descriptionLabelText(spot: ParkingSpot): String = spot.description
