/*
 * Contract for reading a lock's keys as a live list and for deactivating a given set of them.
 */
package bike.x.shared.service

import bike.x.shared.models.data.LockKey
import kotlinx.coroutines.flow.Flow

interface KeysService {
    fun keysForLock(lockId: String): Flow<List<LockKey>>

    suspend fun deactivateKeys(lockId: String, keys: List<LockKey>)
}
