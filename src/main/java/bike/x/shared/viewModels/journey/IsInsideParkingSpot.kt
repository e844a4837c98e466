/*
 * Counts as inside a parking spot whenever at least one spot was found.
 */
package bike.x.shared.viewModels.journey

import bike.x.shared.service.FoundParkingSpot

private suspend fun isInsideParkingSpot(spots: List<FoundParkingSpot>) = spots.isNotEmpty()
