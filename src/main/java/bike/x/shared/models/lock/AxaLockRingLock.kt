/*
 * Mirrors a byte flow as hot ring-lock state: the state starts as Unknown, and each emitted array,
 * null included, replaces it with the state decoded by AxaLockRingLockState(data).
 */
package bike.x.shared.models.lock

import com.splendo.kaluga.base.utils.toHexString
import com.splendo.kaluga.logging.debug
import com.splendo.kaluga.state.HotStateFlowRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class AxaLockRingLock(
    private val stateByteArrayFlow: Flow<ByteArray?>,
    override val coroutineContext: CoroutineContext = Dispatchers.Main.immediate,
) : HotStateFlowRepo<AxaLockRingLockState>(coroutineContext = coroutineContext, {
    AxaLockRingLockState.Unknown
}) {

    init {
        // Collection begins in init, so the repo follows the flow from construction with no
        // further call.
        launch(coroutineContext) {
            stateByteArrayFlow.collect { data ->
                // Convert the received bytes into the new state
                debug("RingLock") { "Received new data 0x${data?.toHexString()}" }
                // The current state is ignored, so the new state depends only on the received
                // bytes.
                takeAndChangeState { { AxaLockRingLockState(data) } }
            }
        }
    }
}
