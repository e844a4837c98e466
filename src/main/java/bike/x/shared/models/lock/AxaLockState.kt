package bike.x.shared.models.lock

import com.splendo.kaluga.logging.debug
import com.splendo.kaluga.state.HandleAfterOldStateIsRemoved
import com.splendo.kaluga.state.State
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

sealed class AxaLockState(private val axaLockManager: AxaLockManager) : State(), CoroutineScope {
    val ringLock: AxaLockRingLock = axaLockManager.ringLock
    val chainLock: AxaLockChainLock = axaLockManager.chainLock

    /**
     * Coroutines launched from any state run in the manager's context, so they share the manager's
     * lifetime.
     */
    override val coroutineContext: CoroutineContext
        get() = axaLockManager.coroutineContext

    // Runs the action on the manager only when this state is an S, otherwise logs the unexpected state.
    private suspend inline fun <reified S : AxaLockState> applyIf(action: suspend AxaLockManager.() -> Unit) =
        if (this is S) {
            action(axaLockManager)
        } else {
            debug("Unexpected state: $this")
        }

    class Disconnected(manager: AxaLockManager) : AxaLockState(manager) {

        val connect: suspend () -> Connecting = {
            Connecting(manager)
        }

        val connected = suspend {
            Connected.Pending(manager)
        }
    }
    class Connecting(manager: AxaLockManager) : AxaLockState(manager), HandleAfterOldStateIsRemoved<AxaLockState> {

        /**
         * Connecting only calls connect when entered from Disconnected; from any other state it
         * just logs and makes no connection attempt.
         */
        override suspend fun afterOldStateIsRemoved(oldState: AxaLockState) {
            oldState.applyIf<Disconnected> { connect() }
        }

        val connected = suspend {
            Connected.Pending(manager)
        }

        val disconnected = suspend {
            Disconnected(manager)
        }
    }

    sealed class Connected(manager: AxaLockManager) : AxaLockState(manager) {

        val locked = suspend {
            Locked(manager, 0)
        }

        val unlocked = suspend {
            Unlocked(manager, 0, false)
        }

        val disconnect = suspend {
            Disconnecting(manager)
        }

        val disconnected = suspend {
            Disconnected(manager)
        }

        /**
         * Follows the ring lock: closed gives a new Locked, so a change of the chain is seen too, and
         * open gives Unlocked. Locking and Unlocking keep their state until they complete, and
         * WaitingForUser keeps it until the ring is closed.
         */
        fun updateLockState(ringLockState: AxaLockRingLockState, chainLockState: AxaLockChainLockState): suspend () -> AxaLockState = when {
            this is Locking || this is Unlocking -> remain()
            ringLockState is AxaLockRingLockState.Closed -> locked
            ringLockState is AxaLockRingLockState.Open && this !is Unlocked && this !is WaitingForUser -> unlocked
            else -> remain()
        }

        class Pending(manager: AxaLockManager) : Connected(manager), HandleAfterOldStateIsRemoved<AxaLockState> {

            override suspend fun afterOldStateIsRemoved(oldState: AxaLockState) {
                // Setup runs on every entry into Pending, whatever the previous state was.
                oldState.axaLockManager.setUp()
            }
        }
        class Locking(manager: AxaLockManager, private val retries: Int) : Connected(manager), HandleAfterOldStateIsRemoved<AxaLockState> {

            override suspend fun afterOldStateIsRemoved(oldState: AxaLockState) {
                // The value passed to close always falls in 0..2. For example, the first close
                // from Unlocked(…, 0) has retries 1, giving close(1); a fifth consecutive attempt
                // has retries 5, giving close(2).
                oldState.applyIf<Unlocked> { close(retries % 3) }
            }

            val waitingForUser = suspend { WaitingForUser(manager) }
            /**
             * A locking timeout keeps the retry count, so the next close keeps advancing it. A
             * user timeout resets it to 0.
             */
            val lockingTimeout = suspend { Unlocked(manager, retries, true) }

            /**
             * Completes locking from the ring's state: closed is Locked, an unsecured ring waits for the
             * user to close it, and anything else is a locking timeout.
             */
            val lock = suspend {
                when (ringLock.stateFlow.value) {
                    is AxaLockRingLockState.Closed -> locked()
                    is AxaLockRingLockState.Open.Unsecured -> waitingForUser()
                    else -> lockingTimeout()
                }
            }
        }

        class WaitingForUser(manager: AxaLockManager) : Connected(manager) {
            val userTimeout = suspend { Unlocked(manager, 0, true) }
        }

        class Locked(private val manager: AxaLockManager, retries: Int) : Connected(manager) {
            val open = suspend { Unlocking(manager, retries + 1) }

            suspend fun isChainPluggedIn(): Boolean = manager.isChainPluggedIn.first()
        }

        class Unlocking(manager: AxaLockManager, private val retries: Int) : Connected(manager), HandleAfterOldStateIsRemoved<AxaLockState> {
            override suspend fun afterOldStateIsRemoved(oldState: AxaLockState) {
                // Locked.open counts each attempt, as Unlocked.close does: the first open from
                // Locked(…, 0) gives open(1), and its retry after a timeout open(2), which loads a
                // new key.
                oldState.applyIf<Locked> { open(retries % 3) }
            }

            val unlockingTimeout = suspend { Locked(manager, retries) }

            /**
             * Completes unlocking from the ring's state: open is Unlocked, anything else an unlocking
             * timeout.
             */
            val unlock = suspend {
                if (ringLock.stateFlow.value is AxaLockRingLockState.Open) unlocked() else unlockingTimeout()
            }
        }

        class Unlocked(manager: AxaLockManager, retries: Int, val cancelled: Boolean) : Connected(manager) {
            val close = suspend { Locking(manager, retries + 1) }

            /**
             * Clears the cancelled flag; the retry count is kept for the next close.
             */
            val reset = suspend { Unlocked(manager, retries, false) }
        }
    }
    class Disconnecting(manager: AxaLockManager) : AxaLockState(manager), HandleAfterOldStateIsRemoved<AxaLockState> {

        override suspend fun afterOldStateIsRemoved(oldState: AxaLockState) {
            // Any Connected substate, including Pending, triggers disconnect; from Connecting this
            // only logs.
            oldState.applyIf<Connected> { disconnect() }
        }

        val connected = suspend { Connected.Pending(manager) }
        val disconnected = suspend { Disconnected(manager) }
    }
}
