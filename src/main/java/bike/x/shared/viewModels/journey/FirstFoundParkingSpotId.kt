/*
 * Picks the id of the first found parking spot, or null for an empty list.
 */
package bike.x.shared.viewModels.journey

import bike.x.shared.service.FoundParkingSpot

private suspend fun firstFoundParkingSpotId(spots: List<FoundParkingSpot>): String? = spots.firstOrNull()?.parkingSpotId
