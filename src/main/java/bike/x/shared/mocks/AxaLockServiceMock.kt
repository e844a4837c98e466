/*
 * Stands in for the lock service with fixed answers and never talks to a device. Lookups return a
 * flow that emits one canned state and completes. Connect, disconnect, unlock, start and stop do
 * nothing, and both lock calls report success.
 */
package bike.x.shared.mocks

import bike.x.shared.models.lock.AxaLockManager
import bike.x.shared.models.lock.AxaLockState
import bike.x.shared.service.AxaLockService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf

class AxaLockServiceMock : AxaLockService {

  private val manager = AxaLockManager(emptyFlow(), Dispatchers.Main.immediate)

  /**
   * Id "1" gives a locked state, "2" gives an unlocked one, and any other id gives a flow whose
   * single value is null.
   */
  override fun get(lockId: String) = flowOf(when (lockId) {
    "1" -> AxaLockState.Connected.Locked(manager, 0)
    "2" -> AxaLockState.Connected.Unlocked(manager, 0, false)
    else -> null
  })

  override fun start() {
  }

  override suspend fun connectBlocking(lockId: String) {
  }

  override suspend fun disconnectBlocking(lockId: String) {
  }

  override suspend fun unlockBlocking(lockId: String) {
  }

  override suspend fun lockBlocking(lockId: String): Boolean {
    return true
  }

  override suspend fun lockWithChainBlocking(lockId: String): Boolean {
    return true
  }

  override fun stop() {
  }
}
