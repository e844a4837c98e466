/*
 * Provides three sample parking spots, both as raw data and wrapped as ParkingSpot. Spot "foo"
 * belongs to pool "1", while "bar" and "baz" belong to pool "2". Their names give how many beacon
 * ids each location lists.
 */
package bike.x.shared.mocks

import bike.x.shared.models.data.LocationData
import bike.x.shared.models.data.ParkingSpot
import bike.x.shared.models.data.ParkingSpotData
import bike.x.shared.service.FirestoreService.Category.Pools
import dev.gitlive.firebase.firestore.geoPointWith

object DummyParkingSpots {

  /**
   * Each LocationData takes a number, a list of beacon ids and a latitude, longitude point, and
   * the beacon count rises from none to two down the list.
   */
  val parkingSpotsData = listOf(
    ParkingSpotData(
      documentID = "foo",
      name = "Spot 1 No beacons",
      description = "Amsterdam",
      active = true,
      address = "Amsterdam CS",
      location = LocationData(10, emptyList(), geoPointWith(52.356324, 4.883442)),
      merchant = "x.bike.mock",
      pool = Pools.document("1"),
    ),
    ParkingSpotData(
      documentID = "bar",
      name = "Spot 2 With 1 beacon",
      description = "Wassenaar",
      active = true,
      address = "Wassenaar weg",
      location = LocationData(20, listOf("Beacon1"), geoPointWith(52.149942, 4.430459)),
      merchant = "x.bike.mock",
      pool = Pools.document("2"),
    ),
    ParkingSpotData(
      documentID = "baz",
      name = "Spot 3 With 2 beacons",
      description = "Rotterdam",
      active = true,
      address = "Rotterdam Noord",
      location = LocationData(30, listOf("Beacon1", "Beacon2"), geoPointWith(51.943940, 4.481255)),
      merchant = "x.bike.mock",
      pool = Pools.document("2"),
    )
  )

  /**
   * Wrapped once, when the object is first initialised, and kept in the same order as the data
   * list.
   */
  val parkingSpots = parkingSpotsData.map { ParkingSpot(it) }
}
