/*
 * Wraps PoolData and exposes the pool's parking spots as a Flow from the Koin-injected
 * ParkingSpotsService.
 */
package bike.x.shared.models.data

import bike.x.shared.service.ParkingSpotsService
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class Pool(data: PoolData) : KoinComponent {

    private val parkingSpotsService: ParkingSpotsService = get()

    /**
     * Throws at construction if documentID is null.
     */
    val uid: String = data.documentID!!
    val parkingSpots: Flow<List<ParkingSpot>> = parkingSpotsService.parkingSpotsAtPool(poolId = uid)
}
