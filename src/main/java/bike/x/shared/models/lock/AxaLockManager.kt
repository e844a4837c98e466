/*
 * Drives a Bluetooth lock from a stream of device states: it connects and disconnects, reads and
 * subscribes to the lock state, and opens or closes the ring lock by writing key bytes to a
 * control characteristic. Keys come from a key repository that follows the locks service entry for
 * the current lock id. The ring and chain lock states are parsed from the lock state
 * characteristic's values. Each operation collects a flow with transformLatest and first(), so
 * every new upstream state cancels the work started for the previous one, and the call returns at
 * the first emitted Unit. setUp reads the state, enables notifications and loads a key, and open
 * and close depend on all three unless retries equals EKEY_RETRIES_COUNT.
 */
package bike.x.shared.models.lock

import bike.x.shared.service.LocksService
import com.splendo.kaluga.bluetooth.Characteristic
import com.splendo.kaluga.bluetooth.device.DeviceState
import com.splendo.kaluga.logging.debug
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.flow.transformLatest
import org.koin.core.component.KoinComponent

@OptIn(ExperimentalCoroutinesApi::class)
class AxaLockManager(
    private val deviceStateFlow: Flow<DeviceState>,
    override val coroutineContext: CoroutineContext,
) : CoroutineScope, KoinComponent {

    companion object {
        private const val TAG = "AxaLockManager"
        /**
         * Per-state wait in open; a new ring state cancels and restarts it, so the limit counts
         * from the last state change.
         */
        const val OPEN_TIMEOUT_MS = 10_000L
        const val CLOSE_TIMEOUT_MS = 16_000L
        const val WRITE_TIMEOUT_MS = 5_000L
        const val WAIT_TIMEOUT_MS = 10_000L
        /**
         * loadNewKeyIfNeeded loads a fresh key only when the caller passes exactly this value, so
         * retries 2 loads one and 1 or 3 do not.
         */
        const val EKEY_RETRIES_COUNT = 2
    }

    sealed class AxaLockException : Exception() {
        class WriteTimeout : AxaLockException()
    }

    /**
     * Resolved from Koin on first use, which happens inside the key flow's transform once it is
     * collected.
     */
    private val locksService by lazy { getKoin().get<LocksService>() }

    /**
     * When the lock id changes, transformLatest drops the previous lock's stream and switches to
     * the new one.
     */
    internal val keyStateFlow = AxaLockKeyRepo(
        deviceStateFlow.axaLockId().transformLatest { emitAll(locksService.lockByDeviceId(it)) },
        coroutineContext,
    )

    /**
     * Absent characteristics are dropped, and an equal repeated value does not restart downstream
     * transformLatest collectors.
     */
    private val lockStateCharacteristic: Flow<Characteristic> =
        deviceStateFlow.lockStateCharacteristic().filterNotNull().distinctUntilChanged()
    private val lockControlCharacteristic: Flow<Characteristic> =
        deviceStateFlow.lockControlCharacteristic().filterNotNull().distinctUntilChanged()

    /**
     * Switches to the value stream of the latest state characteristic; the chain lock below parses
     * the same stream.
     */
    val ringLock = AxaLockRingLock(
        lockStateCharacteristic.transformLatest { emitAll(it) },
        coroutineContext,
    )
    val chainLock = AxaLockChainLock(
        lockStateCharacteristic.transformLatest { emitAll(it) },
        coroutineContext,
    )
    val isChainPluggedIn: Flow<Boolean> = chainLock.mapLatest { it is AxaLockChainLockState.Inserted }

    /**
     * Suspends until a control characteristic appears; null is returned only if the flow completes
     * first, and callers then skip the write through ?.
     */
    private suspend fun lockControl(): Characteristic? = lockControlCharacteristic.firstOrNull().also {
        if (it == null) debug(TAG) { "Lock control characteristic not found" }
    }

    /**
     * Starts connecting while Disconnected, only logs intermediate states, and returns at the
     * first Connected.Idle; there is no timeout.
     */
    suspend fun connect() {
        deviceStateFlow.transformLatest { state ->
            debug(TAG) { "Connecting $state" }
            when (state) {
                is DeviceState.Disconnected -> with(state) {
                    startConnecting()
                }
                is DeviceState.Connected.Idle -> {
                    emit(Unit)
                }
                else -> debug(TAG) { "Waiting for connection" }
            }
        }.first()
    }

    suspend fun setUp() {
        debug(TAG) { "Reading lock state" }

        lockStateCharacteristic.first().readValue()
        // Each request is followed by a fixed 250 ms pause before the next step.
        delay(250)
        debug(TAG) { "Enabling lock state notifications" }
        lockStateCharacteristic.first().enableNotification()
        delay(250)

        debug(TAG) { "Loading keys" }
        keyStateFlow.loadNextValidKey()

        debug(TAG) { "All done" }
    }

    /**
     * Cancels Connecting or Reconnecting, starts disconnecting from any Connected state, waits
     * through Disconnecting, and returns once Disconnected.
     */
    suspend fun disconnect() {
        deviceStateFlow.transformLatest { state ->
            debug(TAG) { "Disconnecting $state" }
            when (state) {
                is DeviceState.Connected -> with(state) {
                    startDisconnected()
                }
                is DeviceState.Connecting -> with(state) {
                    handleCancel()
                }
                is DeviceState.Reconnecting -> with(state) {
                    handleCancel()
                }
                is DeviceState.Disconnected -> {
                    emit(Unit)
                }
                is DeviceState.Disconnecting -> Unit
            }
        }.first()
    }

    /**
     * Open returns at once. Closed writes the keys, swallowing any failure so the wait still runs.
     * If no new state arrives within OPEN_TIMEOUT_MS, the call returns anyway, so a normal return
     * does not prove the lock opened. For example, keys written at 0 s and an Open notification at
     * 3 s restart the block, which then emits immediately.
     */
    suspend fun open(retries: Int) {
        ringLock.transformLatest { state ->
            debug(TAG) { "Opening in state $state, retries $retries" }
            // This runs again on every state change, so a matching retries value can load several
            // keys in one call.
            loadNewKeyIfNeeded(retries)

            when (state) {
                is AxaLockRingLockState.Open -> {
                    debug(TAG) { "Ring lock already open" }
                    emit(Unit)
                }

                is AxaLockRingLockState.Closed -> {
                    debug(TAG) { "Ring lock closed, writing keys" }
                    try {
                        writeEKeyIfNeeded()
                        writePassKey()
                    } catch (exception: Exception) {
                        debug(TAG) { "Writing keys failed" }
                    }
                }

                else -> debug(TAG) { "Waiting for ring lock state" }
            }

            delay(OPEN_TIMEOUT_MS)
            debug(TAG) { "Open timeout reached" }
            emit(Unit)
        }.first()
    }

    /**
     * Only Open.Secured triggers key writes; Unsecured or Closed returns immediately, and other
     * states wait up to CLOSE_TIMEOUT_MS.
     */
    suspend fun close(retries: Int) {
        ringLock.transformLatest { state ->
            debug(TAG) { "Closing in state $state, retries $retries" }
            loadNewKeyIfNeeded(retries)

            when (state) {
                is AxaLockRingLockState.Open.Secured -> {
                    debug(TAG) { "Ring lock secured, writing keys" }
                    try {
                        writeEKeyIfNeeded()
                        writePassKey()
                    } catch (exception: Exception) {
                        debug(TAG) { "Writing keys failed" }
                    }
                }

                is AxaLockRingLockState.Open.Unsecured -> {
                    debug(TAG) { "Ring lock unsecured" }
                    emit(Unit)
                }

                is AxaLockRingLockState.Closed -> {
                    debug(TAG) { "Ring lock already closed" }
                    emit(Unit)
                }

                else -> debug(TAG) { "Waiting for ring lock state" }
            }

            delay(CLOSE_TIMEOUT_MS)
            debug(TAG) { "Close timeout reached" }
            emit(Unit)
        }.first()
    }

    private suspend fun loadNewKeyIfNeeded(retries: Int) {
        if (retries == EKEY_RETRIES_COUNT) {
            debug(TAG) { "Loading new key" }
            keyStateFlow.loadNextValidKey()
        }
    }

    /**
     * takeWhile ends collection at the next emitted value after a null, a success, or one failure,
     * because retries <= 0 allows a single attempt.
     */
    private suspend fun writePassKey() {
        debug(TAG) { "Writing passkey" }
        var success = false
        var retries = 0
        keyStateFlow.passKeyFlow
            .takeWhile { it != null && !success && retries <= 0 }
            .filterNotNull()
            .collect { passKey ->
                debug(TAG) { "Using PassKey" }

                try {
                    val toWrite = passKey.asByteArray()
                    withTimeout(WRITE_TIMEOUT_MS) {
                        lockControl()?.writeValue(toWrite)
                        debug(TAG) { "Did write ${toWrite.size} bytes" }
                    }
                    debug(TAG) { "Consuming passkey" }
                    keyStateFlow.consumePassKey()
                    success = true
                } catch (exception: Exception) {
                    debug(TAG) { "Passkey write exception $exception" }
                    keyStateFlow.retryPassKey()
                    retries++
                }
            }

        when {
            success -> debug(TAG) { "Passkey written" }
            retries > 0 -> {
                debug(TAG) { "Passkey write timed out" }
                throw AxaLockException.WriteTimeout()
            }
            else -> debug(TAG) { "No passkey written" }
        }
    }

    /**
     * Chunks are written in the order the flow emits them. A success consumes the chunk and resets
     * retries, while the first failure stops collection and throws WriteTimeout. If the flow emits
     * null first, nothing is written and "eKey written" is still logged.
     */
    private suspend fun writeEKeyIfNeeded() {
        debug(TAG) { "Writing eKey" }
        var retries = 0
        keyStateFlow.eKeyChunkFlow
            .takeWhile { it != null && retries <= 0 }
            .filterNotNull()
            .collect { eKey ->
                debug(TAG) { "Using eKey chunk" }

                try {
                    val toWrite = eKey.asByteArray()
                    withTimeout(WRITE_TIMEOUT_MS) {
                        lockControl()?.writeValue(toWrite)
                        debug(TAG) { "Did write ${toWrite.size} bytes" }
                    }
                    debug(TAG) { "Consuming eKey chunk" }
                    keyStateFlow.consumeEKeyChunk()
                    retries = 0
                } catch (exception: Exception) {
                    debug(TAG) { "eKey chunk write exception $exception" }
                    keyStateFlow.retryEKeyChunk()
                    retries++
                }
            }

        when {
            retries > 0 -> {
                debug(TAG) { "eKey write timed out" }
                throw AxaLockException.WriteTimeout()
            }
            else -> debug(TAG) { "eKey written" }
        }
    }
}
