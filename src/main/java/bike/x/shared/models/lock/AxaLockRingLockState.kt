/*
 * Defines the ring lock states and decodes them from bytes: only the low four bits of the first
 * byte count, five codes map to Open, Closed or Error, and anything else becomes Unknown.
 */
package bike.x.shared.models.lock

import com.splendo.kaluga.state.State

sealed class AxaLockRingLockState : State() {
    companion object {
        const val BYTE_INDEX = 0
    }

    sealed class Open : AxaLockRingLockState() {
        object Secured : Open()
        object Unsecured : Open()
    }

    sealed class Closed : AxaLockRingLockState() {
        object Weak : Closed()
        object Strong : Closed()
    }

    object Error: AxaLockRingLockState()

    object Unknown : AxaLockRingLockState()
}

operator fun AxaLockRingLockState.Companion.invoke(data: ByteArray?): AxaLockRingLockState =
    when (data?.getIntOrNull(AxaLockRingLockState.BYTE_INDEX)?.and(0x0f)) {
        0 -> AxaLockRingLockState.Open.Secured
        8 -> AxaLockRingLockState.Open.Unsecured
        9 -> AxaLockRingLockState.Closed.Weak
        1 -> AxaLockRingLockState.Closed.Strong
        15 -> AxaLockRingLockState.Error
        else -> AxaLockRingLockState.Unknown
    }
