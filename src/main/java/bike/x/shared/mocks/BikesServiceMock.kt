/*
 * Serves a fixed in-memory bike list through the bikes service interface. The companion builds the
 * list once from four generated batches. Each query filters that list, wraps the matches as Bike
 * and returns a flow that emits once.
 */
package bike.x.shared.mocks

import bike.x.shared.models.data.Bike
import bike.x.shared.models.data.BikeData
import bike.x.shared.models.data.BikeStatus
import bike.x.shared.service.BikesService
import bike.x.shared.service.FirestoreService.Category.Locks
import bike.x.shared.service.FirestoreService.Category.ParkingSpots
import bike.x.shared.service.FirestoreService.Category.Pools
import dev.gitlive.firebase.firestore.DocumentReference
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

class BikesServiceMock : BikesService {

  companion object {

    /**
     * Fifteen bikes in all: nine available at spot "foo" in pool "1", then three available, two in
     * use and one broken at spot "bar" in pool "2".
     */
    private val bikes = listOf(
      generateBikes(9, "1", "foo", BikeStatus.AVAILABLE.value),
      generateBikes(3, "2", "bar", BikeStatus.AVAILABLE.value),
      generateBikes(2, "2", "bar", BikeStatus.IN_USE.value),
      generateBikes(1, "2", "bar", BikeStatus.BROKEN.value),
    ).flatten()

    /**
     * Ids count up from 1001 inside each call, so count 3 gives "1001", "1002" and "1003", and
     * lock i goes with bike 1000 + i.
     */
    private fun generateBikes(
      count: Int,
      pool: String,
      parkingSpot: String,
      status: String,
    ) = (1..count).map { i ->
      BikeData(
        (i + 1000).toString(),
        Locks.document(i.toString()),
        ParkingSpots(pool).document(parkingSpot),
        null,
        null,
        Pools.document(pool),
        status,
        null,
        null,
      )
    }
  }

  override fun bikesAtParkingSpot(parkingSpotId: String): Flow<List<Bike>> {
    // Compares only the last id of each parking spot reference and ignores its pool path; an
    // unknown id gives an empty list.
    val bikes = bikes.filter { it.parkingSpot?.id == parkingSpotId }
    return flowOf(bikes.map { Bike(it) })
  }

  override fun bikeById(bikeId: String): Flow<Bike?> {
    // When several entries share an id, find returns the earliest one in list order, and no match
    // emits null.
    val bike = bikes.find { it.documentID == bikeId }
    return flowOf(bike?.let { Bike(it) })
  }

  override fun bikeByRef(bikeRef: DocumentReference): Flow<Bike?> {
    // Matches on the reference's final id alone, so the collection path of the given reference is
    // not checked.
    val bike = bikes.find { it.documentID == bikeRef.id }
    return flowOf(bike?.let { Bike(it) })
  }
}
