/*
 * Mirrors the chain lock reading from a byte stream as a hot state: it starts as Unknown, collects
 * every emitted array on the given context, and replaces the state with the value decoded from
 * each array.
 */
package bike.x.shared.models.lock

import com.splendo.kaluga.base.utils.toHexString
import com.splendo.kaluga.logging.debug
import com.splendo.kaluga.state.HotStateFlowRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class AxaLockChainLock(
    private val byteArrayFlow: Flow<ByteArray?>,
    override val coroutineContext: CoroutineContext = Dispatchers.Main.immediate,
) : HotStateFlowRepo<AxaLockChainLockState>(
    coroutineContext = coroutineContext,
    initialState = { AxaLockChainLockState.Unknown },
) {

    init {
        launch(coroutineContext) {
            byteArrayFlow.collect { data ->
                debug("ChainLock") { "Received new data 0x${data?.toHexString()}" }
                // The previous state is ignored, so each emission fully replaces it; a null array
                // decodes to Unknown.
                takeAndChangeState { { AxaLockChainLockState(data) } }
            }
        }
    }
}
