/*
 * Tracks an Axa bike lock as a hot state machine of AxaLockState that is driven by a flow of
 * Bluetooth DeviceState. At construction, a coroutine collects that device flow. An Idle
 * connection starts one observer job and moves the state to its connected form. Reconnecting or
 * Disconnected cancels the observer and moves the state to disconnected. While the observer runs,
 * it combines the ring lock and chain lock flows of the current state and feeds them into the
 * Connected state. Lock and unlock are two-step transitions, with a fixed wait between the first
 * state change and the second.
 */
package bike.x.shared.models.lock

import bike.x.shared.models.lock.AxaLockState.Connected
import bike.x.shared.models.lock.AxaLockState.Connecting
import bike.x.shared.models.lock.AxaLockState.Disconnected
import bike.x.shared.models.lock.AxaLockState.Disconnecting
import com.splendo.kaluga.bluetooth.device.DeviceState
import com.splendo.kaluga.bluetooth.device.getStringValue
import com.splendo.kaluga.logging.debug
import com.splendo.kaluga.state.HotStateFlowRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Model representing an Axa bike Lock.
 * @param deviceStateFlow The [Flow] of [DeviceState] embedded in the lock
 * @param coroutineContext The [CoroutineContext] on which this model lives
 */
class AxaLock(
    private val deviceStateFlow: Flow<DeviceState>,
    override val coroutineContext: CoroutineContext = Dispatchers.Main.immediate,
) : HotStateFlowRepo<AxaLockState>(coroutineContext, { AxaLockState.Disconnected(AxaLockManager(deviceStateFlow, coroutineContext)) }) {

    // Switches to the ring lock flow of whichever state is current and drops the previous state's
    // flow, while distinctUntilChanged stops repeated values from triggering another state update.
    private val ringLockState: Flow<AxaLockRingLockState> = flatMapLatest { state ->
        state.ringLock
    }.distinctUntilChanged()
    private val chainLockState: Flow<AxaLockChainLockState> = flatMapLatest { state ->
        state.chainLock
    }.distinctUntilChanged()

    // Recomputed from each device state; mapLatest abandons an unfinished conversion when a newer
    // device state arrives.
    val uid = deviceStateFlow.mapLatest { it.identifier.getStringValue() }

    val lockId = deviceStateFlow.axaLockId()

    init {
        launch(coroutineContext) {
            // Kept outside the collector so that a single observer job survives across successive
            // device states.
            var job: Job? = null
            deviceStateFlow.collect {
                when (it) {
                    is DeviceState.Connected.Idle -> {
                        debug("DeviceState") { "Idle state of device ${it.name}" }
                        // Repeated Idle emissions would otherwise launch duplicate observers; a
                        // null or cancelled job counts as not running, so the observer restarts
                        // after a reconnect.
                        if (job.isNotRunning()) {
                            job = observeRingLockAndChain()
                        }
                        // Every non-connected state moves to its connected form, and a state that
                        // is already Connected remains as it is.
                        takeAndChangeState { current ->
                            when (current) {
                                is Connected -> current.remain()
                                is Connecting -> current.connected
                                is Disconnecting -> current.connected
                                is Disconnected -> current.connected
                            }
                        }
                    }

                    is DeviceState.Reconnecting -> {
                        // Ring and chain updates stop before the state leaves Connected; a state
                        // that is already Disconnected stays unchanged.
                        job?.cancel()
                        takeAndChangeState { current ->
                            when (current) {
                                is Connected -> current.disconnected
                                is Connecting -> current.disconnected
                                is Disconnecting -> current.disconnected
                                is Disconnected -> current.remain()
                            }
                        }
                    }

                    is DeviceState.Disconnected -> {
                        job?.cancel()
                        takeAndChangeState { current ->
                            when (current) {
                                is Connected -> current.disconnected
                                is Connecting -> current.disconnected
                                is Disconnecting -> current.disconnected
                                is Disconnected -> current.remain()
                            }
                        }
                    }

                    else -> debug("DeviceState") { "Device ${it.name} in unhandled state $it" }
                }
            }
        }
    }

    private fun Job?.isNotRunning() = (this?.isCancelled == true) || this == null

    private fun observeRingLockAndChain() = launch(coroutineContext) {
        debug("LockState") { "Start observing ring lock and chain" }
        // Combine first emits once both flows have produced a value, then again on each change of
        // either; the empty collect only keeps the flow running.
        combine(
            ringLockState,
            chainLockState,
        ) { ringLock, chainLock ->
            takeAndChangeState { state ->
                when (state) {
                    is Connected -> state.updateLockState(ringLock, chainLock)
                    else -> state.remain()
                }
            }
        }.collect()
    }

    // Each call launches a single transition, expressed as a method reference on the state type it
    // starts from.
    fun connect() = launchTakeAndChangeState(coroutineContext, Disconnected::connect)
    fun disconnect() = launchTakeAndChangeState(coroutineContext, Connected::disconnect)
    fun lock() = launch(coroutineContext) {
        debug("AxaLock") { "Lock requested" }
        // The first step closes an Unlocked lock, connects a Disconnected one, and leaves any
        // other state as it is.
        takeAndChangeState { state ->
            debug("AxaLock") { "Will lock from $state" }
            when (state) {
                is Connected.Unlocked -> state.close
                is AxaLockState.Disconnected -> state.connect
                else -> state.remain()
            }
        }
        // Give the lock time to finish closing before completing the state change
        delay(AxaLockManager.WAIT_TIMEOUT_MS)
        debug("AxaLock") { "Completing lock" }
        // The second step completes the transition from Locking to locked.
        takeAndChangeState(Connected.Locking::lock)
    }

    fun unlock() = launch(coroutineContext) {
        debug("AxaLock") { "Unlock requested" }
        // The first step opens a Locked lock, connects a Disconnected one, and leaves any other
        // state as it is.
        takeAndChangeState { state ->
            debug("AxaLock") { "Will unlock from $state" }
            when (state) {
                is Connected.Locked -> state.open
                is AxaLockState.Disconnected -> state.connect
                else -> state.remain()
            }
        }
        // Give the lock time to finish opening before completing the state change
        delay(AxaLockManager.WAIT_TIMEOUT_MS)
        debug("AxaLock") { "Completing unlock" }
        // The second step completes the transition from Unlocking to unlocked, after the same wait
        // used by lock.
        takeAndChangeState(Connected.Unlocking::unlock)
    }
    // Reset starts from the Unlocked state and is launched the same way as connect and disconnect.
    fun reset() = launchTakeAndChangeState(coroutineContext, Connected.Unlocked::reset)

    override fun toString(): String = super.toString() + " (uid: $uid)"
}
