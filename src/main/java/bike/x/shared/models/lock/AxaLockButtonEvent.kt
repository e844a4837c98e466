/*
 * Turns the byte-array flow into button events, starting at Unknown: a new decoded state is taken
 * only when consecutive readings differ in exactly the top bit of their upper nibble.
 */
package bike.x.shared.models.lock

import com.splendo.kaluga.state.HotStateFlowRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

public class AxaLockButtonEvent(
    private val byteArrayFlow: Flow<ByteArray?>,
    override val coroutineContext: CoroutineContext = Dispatchers.Main.immediate,
) : HotStateFlowRepo<AxaLockButtonState>(coroutineContext, { AxaLockButtonState.Unknown }) {
    private var previousData: Int? = null

    init {
        launch(coroutineContext) {
            byteArrayFlow.collect { data ->
                val intData = data?.getIntOrNull(byteIndex = AxaLockButtonState.BYTE_INDEX)
                // The first reading, and the first after a null, only seeds previousData without
                // changing state.
                if (previousData != null && intData != null) {
                    // For example, 0x00 then 0x80 XOR to 0x80, giving Pressed, while 0x00 then
                    // 0xF0 XOR to 0xF0, so the state remains.
                    takeAndChangeState { state ->
                        // Only a change of the button bit in the upper nibble yields a new state
                        if (previousData!! xor intData and 0xF0 == 0x80) {
                            { AxaLockButtonState(data) }
                        } else {
                            state.remain()
                        }
                    }
                }
                previousData = intData
            }
        }
    }
}
