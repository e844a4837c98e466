/*
 * Lists the chain lock states a status byte decodes to, with Locked and Unlocked grouped under
 * Inserted.
 */
package bike.x.shared.models.lock

import com.splendo.kaluga.state.State

sealed class AxaLockChainLockState : State() {

    object NotInserted : AxaLockChainLockState()

    sealed class Inserted : AxaLockChainLockState() {
        object Locked : Inserted()
        object Unlocked : Inserted()
    }

    object Error : AxaLockChainLockState()

    object Unknown : AxaLockChainLockState()

    companion object {
        /**
         * Position of the status byte in the received array; the decoder reads only this byte.
         */
        const val BYTE_INDEX = 0
    }
}
