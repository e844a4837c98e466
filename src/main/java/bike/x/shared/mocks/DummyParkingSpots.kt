package bike.x.shared.mocks

import bike.x.shared.models.data.LocationData
import bike.x.shared.models.data.ParkingSpot
import bike.x.shared.models.data.ParkingSpotData
import bike.x.shared.service.FirestoreService.Category.Pools
import dev.gitlive.firebase.firestore.geoPointWith

object DummyParkingSpots {

  /**
   * Beacon counts follow the names: foo none, bar one, baz two. foo belongs to pool 1, bar and baz
   * to pool 2.
   */
  val parkingSpotsData = listOf(
    ParkingSpotData(
      uid = "foo",
      name = "Spot 1 No beacons",
      city = "Amsterdam",
      active = true,
      streetName = "Amsterdam CS",
      position = LocationData(10, emptyList(), geoPointWith(52.356324, 4.883442)),
      vendor = "x.bike.mock",
      pool = Pools.document("1"),
    ),
    ParkingSpotData(
      uid = "bar",
      name = "Spot 2 With 1 beacon",
      city = "Wassenaar",
      active = true,
      streetName = "Wassenaar weg",
      position = LocationData(20, listOf("Beacon1"), geoPointWith(52.149942, 4.430459)),
      vendor = "x.bike.mock",
      pool = Pools.document("2"),
    ),
    ParkingSpotData(
      uid = "baz",
      name = "Spot 3 With 2 beacons",
      city = "Rotterdam",
      active = true,
      streetName = "Rotterdam Noord",
      position = LocationData(30, listOf("Beacon1", "Beacon2"), geoPointWith(51.943940, 4.481255)),
      vendor = "x.bike.mock",
      pool = Pools.document("2"),
    )
  )

  /**
   * Built once when the object initializes, in the same order as parkingSpotsData.
   */
  val parkingSpots = parkingSpotsData.map { ParkingSpot(it) }
}
