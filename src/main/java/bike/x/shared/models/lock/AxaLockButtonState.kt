package bike.x.shared.models.lock

import com.splendo.kaluga.state.State

public sealed class AxaLockButtonState : State() {
    public companion object {
        /**
         * Payload byte whose upper nibble selects the state.
         */
        public const val BYTE_INDEX: Int = 1
    }

    /**
     * Button state is not known.
     */
    public object Unknown : AxaLockButtonState()

    /**
     * Lock reported an error value.
     */
    public object Error : AxaLockButtonState()

    /**
     * Button is pressed.
     */
    public object Pressed : AxaLockButtonState()

    /**
     * Button is released.
     */
    public object Released : AxaLockButtonState()
}
