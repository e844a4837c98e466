/*
 * Keeps the latest button state decoded from each byte array the flow emits, starting at Unknown,
 * by collecting the flow on a coroutine launched at construction.
 */
package bike.x.shared.models.lock

import com.splendo.kaluga.state.HotStateFlowRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

public class AxaLockButton(
    private val byteArrayFlow: Flow<ByteArray?>,
    override val coroutineContext: CoroutineContext = Dispatchers.Main.immediate,
) : HotStateFlowRepo<AxaLockButtonState>(coroutineContext, { AxaLockButtonState.Unknown }) {
    init {
        launch(coroutineContext) {
            // Every emission is decoded into the next state, including null, which decodes to
            // Unknown.
            byteArrayFlow.collect { data ->
                takeAndChangeState { { AxaLockButtonState(data) } }
            }
        }
    }
}
