/*
 * Maps the upper nibble of the value at BYTE_INDEX to a state, so 0x85 gives Pressed, and null or
 * unmatched values give Unknown.
 */
@file:JvmName("AxaLockButtonStateKt")

package bike.x.shared.models.lock

public operator fun AxaLockButtonState.Companion.invoke(data: ByteArray?): AxaLockButtonState =
    when (data?.getIntOrNull(byteIndex = BYTE_INDEX)?.and(0xf0)) {
        0x80 -> AxaLockButtonState.Pressed
        0x00 -> AxaLockButtonState.Released
        0xf0 -> AxaLockButtonState.Error
        else -> AxaLockButtonState.Unknown
    }
