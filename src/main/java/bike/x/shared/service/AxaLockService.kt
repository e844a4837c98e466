package bike.x.shared.service

import bike.x.shared.models.lock.AxaLockState
import kotlinx.coroutines.flow.Flow

/**
 * Declares lock operations keyed by a lock id: start and stop the service, observe a lock's state
 * as a flow, and suspend while connecting, disconnecting, locking or unlocking.
 */
interface AxaLockService {
    fun start()

    fun stop()

    /**
     * The flow's element type is nullable, so collectors must handle a null state.
     */
    fun get(lockId: String): Flow<AxaLockState?>

    suspend fun connectBlocking(lockId: String)

    suspend fun disconnectBlocking(lockId: String)

    suspend fun lockBlocking(lockId: String): Boolean

    suspend fun lockWithChainBlocking(lockId: String): Boolean

    suspend fun unlockBlocking(lockId: String)
}
