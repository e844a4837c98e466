/*
 * Every lock id gets one key built from DummyKeys.keyData. deactivateKeys does nothing, so that
 * key keeps being returned.
 */
package bike.x.shared.mocks

import bike.x.shared.models.data.LockKey
import bike.x.shared.service.KeysService

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

class KeysServiceMock : KeysService {

    override fun keysForLock(lockId: String): Flow<List<LockKey>> = flowOf(listOf(LockKey(DummyKeys.keyData)))

    override suspend fun deactivateKeys(lockId: String, keys: List<LockKey>) {
    }
}
