/*
 * Returns the parking spot's address field unchanged as label text.
 */
package bike.x.shared.viewModels.parkingSpot

import bike.x.shared.models.data.ParkingSpot

internal suspend fun addressLabelText(spot: ParkingSpot): String = spot.address
