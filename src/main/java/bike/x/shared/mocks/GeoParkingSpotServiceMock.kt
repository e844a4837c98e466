/*
 * Stub geofence service whose one found spot has id "foo" and an empty set; isInside emits true
 * only for that same id.
 */
package bike.x.shared.mocks

import bike.x.shared.service.FoundParkingSpot
import bike.x.shared.service.GeoParkingSpotService

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

class GeoParkingSpotServiceMock : GeoParkingSpotService {

    override val foundParkingSpots: Flow<List<FoundParkingSpot>> get() = flowOf(listOf(FoundParkingSpot("foo", setOf())))

    override fun isInside(parkingSpotId: String): Flow<Boolean> = flowOf(parkingSpotId == "foo")
}
