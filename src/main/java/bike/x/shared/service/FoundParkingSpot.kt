/*
 * Pairs a detected parking spot's id with the beacon ids matched at it.
 */
package bike.x.shared.service

data class FoundParkingSpot(val parkingSpotId: String, val beaconIds: Set<String>)
