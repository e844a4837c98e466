package bike.x.shared.viewModels.journey

import bike.x.shared.models.data.Lock

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

/**
 * Connects the lock, then emits everything its state flow emits, or a single null when there is no lock.
 */
internal suspend fun FlowCollector<Lock.LockState?>.emitLockState(lock: Lock?) {
    // Connect is called before state is collected; a null lock skips both and emits one null.
    lock?.connect()
    emitAll(lock?.state ?: flowOf(null))
}
