package bike.x.shared.viewModels.journey

import bike.x.shared.service.FoundParkingSpot

/**
 * Null for an empty list; otherwise the id of the first spot in list order.
 */
private suspend fun firstFoundParkingSpotId(spots: List<FoundParkingSpot>): String? = spots.firstOrNull()?.parkingSpotId
