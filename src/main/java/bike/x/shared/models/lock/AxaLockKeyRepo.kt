/*
 * Tracks which unlock credential is current for a lock as a hot state flow that starts in
 * NoKeysAvailable. Keys come from KeysService for the latest lock emitted by lockFlow.
 * loadNextValidKey offers the key with the lowest positive sequence. Callers read eKeyChunkFlow or
 * passKeyFlow, then call a consume or retry method to step through that key's chunks or pass keys.
 * Consuming the last eKey chunk deactivates the key through the service.
 */
package bike.x.shared.models.lock

import bike.x.shared.models.data.Lock
import bike.x.shared.models.data.LockKey
import bike.x.shared.models.lock.AxaLockKeyState.NoKeysAvailable
import bike.x.shared.models.lock.AxaLockKeyState.ValidKey
import bike.x.shared.service.KeysService
import bike.x.shared.util.safeInject
import com.splendo.kaluga.logging.debug
import com.splendo.kaluga.state.HotStateFlowRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.transformLatest
import org.koin.core.component.KoinComponent
import kotlin.coroutines.CoroutineContext

class AxaLockKeyRepo(
    private val lockFlow: Flow<Lock?>,
    override val coroutineContext: CoroutineContext = Dispatchers.Main.immediate
): HotStateFlowRepo<AxaLockKeyState>({ NoKeysAvailable }), KoinComponent {

    private val keysService: KeysService by safeInject()

    // A newly emitted lock cancels the previous key subscription. A null lock yields an empty
    // list, so firstActiveKey becomes null.
    private val keys = lockFlow.transformLatest { lock ->
        emitAll(lock?.let { keysService.keysForLock(it.uid) }?: flowOf<List<LockKey>>(emptyList()))
    }

    // Lowest positive sequence wins; keys with sequence <= 0 are inactive
    private val firstActiveKey = keys.mapLatest { lockKeys ->
        debug("Will return key from $lockKeys")
        // For sequences 0, 3 and 2, the key with sequence 2 is chosen. An empty or all-inactive
        // list gives null.
        lockKeys.filter { it.sequence > 0 }.minByOrNull { it.sequence }
    }

    suspend fun loadNextValidKey() = takeAndChangeState { state ->
        state.loadNextKey(firstActiveKey)
    }

    // Emits nothing while no valid key is loaded. Null means the current key uses pass keys
    // instead.
    val eKeyChunkFlow: Flow<String?> get() = transformLatest { state ->
        when (state) {
            is ValidKey.EKeyChunkAvailable -> {
                emit(state.chunk)
            }
            is ValidKey.PassKeyAvailable -> {
                emit(null)
            }
            else -> {
                debug("Waiting for valid key")
            }
        }
    }

    suspend fun consumeEKeyChunk() = takeAndChangeState<ValidKey.EKeyChunkAvailable> { state ->
        if (state.chunkIndex < state.key.eKeyChunkList.size - 1) {
            state.next
        } else {
            deactivateKeys(arrayOf(state.key))
            state.done
        }
    }

    suspend fun retryEKeyChunk() = takeAndChangeState<ValidKey.EKeyChunkAvailable> { state ->
        state.retry
    }

    val passKeyFlow: Flow<String?> get() = transformLatest { state ->
        when (state){
            is ValidKey.PassKeyAvailable -> {
                emit(state.passKey)
            }
            is ValidKey.EKeyChunkAvailable -> {
                emit(null)
            }
            else -> {
                debug("Waiting for valid key...")
            }
        }
    }

    suspend fun consumePassKey() = takeAndChangeState<ValidKey.PassKeyAvailable> { state ->
        if (state.passKeyIndex < state.key.passKeyList.size - 1) {
            state.next
        } else {
            // After the last pass key, the next active key is loaded without any deactivation
            // call.
            state.loadNextKey(firstActiveKey)
        }
    }

    suspend fun retryPassKey() = takeAndChangeState<ValidKey.PassKeyAvailable> { state ->
        state.retry
    }

    // Throws AxaLockKeyError when lockFlow completes empty or its first value is null.
    private suspend fun getLockId() = lockFlow.firstOrNull()?.uid ?: throw AxaLockKeyError()

    private suspend fun deactivateKeys(keys: Array<out LockKey>) {
        val lockId = getLockId()
        debug("Will deactivate keys: ${keys.joinToString(",")} for $lockId")
        this.keysService.deactivateKeys(lockId, keys.asList())
    }

    class AxaLockKeyError : Exception()
}
