/*
 * Reports the spot's backToOne flag as it stands.
 */
package bike.x.shared.viewModels.journey

import bike.x.shared.models.data.ParkingSpot

private suspend fun isJourneyBackToOne(spot: ParkingSpot) = spot.backToOne
