/*
 * Serves parking spots from DummyParkingSpots as flows that emit once, and always claims that
 * spots exist.
 */
package bike.x.shared.mocks

import bike.x.shared.models.data.ParkingSpot
import bike.x.shared.service.ParkingSpotsService

import dev.gitlive.firebase.firestore.DocumentReference

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

class ParkingSpotsServiceMock : ParkingSpotsService {

    /**
     * Builds fresh ParkingSpot objects from the raw data on each read. The lookups below search
     * DummyParkingSpots.parkingSpots instead.
     */
    override val parkingSpots: Flow<List<ParkingSpot>>
        get() = flowOf(DummyParkingSpots.parkingSpotsData.map { ParkingSpot(it) })

    override val hasParkingSpots: Flow<Boolean> = flowOf(true)

    override fun parkingSpotByRef(parkingSpotRef: DocumentReference): Flow<ParkingSpot?> =
        flowOf(DummyParkingSpots.parkingSpots.firstOrNull { it.uid == parkingSpotRef.id })

    /**
     * Unlike parkingSpotByRef, this uses first, so an unknown id throws NoSuchElementException
     * instead of giving null. Because flowOf takes its value eagerly, the call itself throws
     * before anything collects.
     */
    override fun parkingSpot(parkingSpotId: String): Flow<ParkingSpot> =
        flowOf(DummyParkingSpots.parkingSpots.first { it.uid == parkingSpotId })

    override fun parkingSpotsAtPool(poolId: String): Flow<List<ParkingSpot>> =
        flowOf(DummyParkingSpots.parkingSpots.filter { it.poolReference.id == poolId })
}
