/*
 * Both pool lookups ignore their argument and emit the non-null DummyPools.pool once.
 */
package bike.x.shared.mocks

import bike.x.shared.models.data.Pool
import bike.x.shared.service.PoolsService

import dev.gitlive.firebase.firestore.DocumentReference

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

class PoolsServiceMock : PoolsService {

    override fun poolByRef(poolRef: DocumentReference): Flow<Pool> = flowOf(DummyPools.pool)

    override fun poolAtParkingSpot(parkingSpotId: String): Flow<Pool?> = flowOf(DummyPools.pool)
}
