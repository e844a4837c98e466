/*
 * Tracks nearby locks over Bluetooth and runs connect, unlock, lock and disconnect commands
 * against them by lock id. Scanning starts on construction. The device list is filtered to locks,
 * reduced to identifiers, and each identifier is turned back into a live device flow. A coroutine
 * collects those lists into the repository state, moving it between Empty and Found. Lookups by id
 * read the current state, and the blocking commands watch a lock's state flow, issuing the next
 * command for each state until the wanted one arrives.
 */
package bike.x.shared.service

import bike.x.shared.models.lock.AxaLock
import bike.x.shared.models.lock.AxaLockConstants
import bike.x.shared.models.lock.AxaLockState
import bike.x.shared.models.lock.isAxaLock
import com.splendo.kaluga.bluetooth.Bluetooth
import com.splendo.kaluga.bluetooth.device.stringValue
import com.splendo.kaluga.bluetooth.get
import com.splendo.kaluga.logging.debug
import com.splendo.kaluga.state.HotStateFlowRepo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent

@OptIn(ExperimentalCoroutinesApi::class)
internal class AxaLockServiceImpl :
    HotStateFlowRepo<AxaLockServiceState>(initialState = { AxaLockServiceState.Empty }), AxaLockService,
    KoinComponent {

    private companion object {
        const val TAG = "AxaLockService"
    }

    // Resolved from the root Koin scope on first use; the lockIds initializer below reads it
    // during construction, so it is fetched then.
    private val bluetooth: Bluetooth by lazy {
        getKoin().scopeRegistry.rootScope.get<Bluetooth>(Bluetooth::class, null, null)
    }

    private val job = Job()
    // Used by the state-sync collector launched in init; stop cancels everything running in this
    // scope.
    private val coroutineScope = CoroutineScope(job + Dispatchers.Main)

    // A device counts as a lock only if the first value of its isAxaLock flow is true, and a flow
    // that ends empty counts as not a lock. The list is re-emitted only when the ordered
    // identifier strings change, so a mere reordering also counts as a change.
    private val lockIds = bluetooth
        .devices()
        .mapLatest { devices ->
            devices
                .filter { it.isAxaLock().firstOrNull() ?: false }
                .map { it.identifier }
        }
        .distinctUntilChanged { lhs, rhs ->
            lhs.map { it.stringValue } == rhs.map { it.stringValue }
        }

    // Each identifier is looked up again in the live device map, skipping null while the device is
    // absent, and flattened into a flow of that device's latest value.
    private val lockDevices = lockIds.mapLatest { ids ->
        ids.map { id ->
            bluetooth
                .devices()
                .get(id)
                .filterNotNull()
                .flatMapLatest { it }
        }
    }

    init {
        // Keep the repo state in sync with the currently discovered lock devices
        coroutineScope.launch {
            // The lockIds and lockDevices initializers have already run here, because property
            // initializers and init blocks execute in declaration order.
            lockDevices.collect { devices ->
                debug(TAG) { "New locks list is $devices" }
                // An empty list leaves Empty unchanged or drops Found back to Empty. A non-empty
                // list creates or merges the Found state, passing it the collector's coroutine
                // context.
                takeAndChangeState { state ->
                    when (state) {
                        is AxaLockServiceState.Empty ->
                            if (devices.isNotEmpty()) state.found(devices, this@launch.coroutineContext) else state.remain()
                        is AxaLockServiceState.Found ->
                            if (devices.isNotEmpty()) state.merge(devices, this@launch.coroutineContext) else state.empty
                    }
                }
            }
        }
        // Scanning begins as soon as the service is created, so callers do not have to call start
        // first.
        start()
    }

    // Re-evaluated for every repository state; it emits null while the state is Empty or no lock
    // matches.
    private fun lock(lockId: String): Flow<AxaLock?> = mapLatest { state ->
        when (state) {
            is AxaLockServiceState.Empty -> null
            is AxaLockServiceState.Found -> state.locks.find {
                // Only the first value of each lock's id flow is compared, ignoring case, so
                // "AB12" matches "ab12".
                it.lockId.firstOrNull()?.compareTo(lockId, ignoreCase = true) == 0
            }
        }
    }

    // These four helpers act on the lock found in the current state and return null without acting
    // when it is absent.
    private suspend fun connect(lockId: String) = lock(lockId).firstOrNull()?.connect()

    private suspend fun open(lockId: String) = lock(lockId).firstOrNull()?.unlock()

    private suspend fun close(lockId: String) = lock(lockId).firstOrNull()?.lock()

    private suspend fun disconnect(lockId: String) = lock(lockId).firstOrNull()?.disconnect()

    override fun start() {
        debug(TAG) { "Start scanning for locks" }
        bluetooth.startScanning(
            setOf(AxaLockConstants.UUID.SERVICE, AxaLockConstants.UUID.FIRMWARE)
        )
    }

    override fun stop() {
        debug(TAG) { "Stop lock service" }
        // Ends the state-sync collector, so later device changes no longer reach the repository
        // state.
        coroutineScope.cancel()
    }

    override suspend fun connectBlocking(lockId: String) {
        // Each new state cancels the work started for the previous one. first() suspends until a
        // connected state is seen, and the method connects again whenever the lock reports
        // Disconnected.
        this[lockId].transformLatest<AxaLockState, Unit> { state ->
            when (state) {
                is AxaLockState.Disconnected -> connect(lockId)
                is AxaLockState.Connected.Unlocked -> emit(Unit)
                is AxaLockState.Connected.Locked -> emit(Unit)
                else -> debug(TAG) { "connectBlocking: lock $lockId is in state $state" }
            }
        }.first()
    }

    override suspend fun unlockBlocking(lockId: String) {
        this[lockId].transformLatest<AxaLockState, Unit> { state ->
            when (state) {
                is AxaLockState.Disconnected -> connect(lockId)
                is AxaLockState.Connected.Locked -> open(lockId)
                is AxaLockState.Connected.Unlocked -> emit(Unit)
                else -> debug(TAG) { "unlockBlocking: lock $lockId is in state $state" }
            }
        }.first()
    }

    // Returns false if the Unlocked state is flagged cancelled and true once the lock reports
    // Locked; in both cases the lock is reset afterwards.
    override suspend fun lockBlocking(lockId: String): Boolean = this[lockId].transformLatest<AxaLockState, Boolean> { state ->
        when (state) {
            is AxaLockState.Disconnected -> connect(lockId)
            is AxaLockState.Connected.Unlocked ->
                if (state.cancelled) emit(false) else close(lockId)
            is AxaLockState.Connected.Locked -> emit(true)
            else -> debug(TAG) { "lockBlocking: lock $lockId is in state $state" }
        }
    }.first().also { lock(lockId).firstOrNull()?.reset() }

    override suspend fun lockWithChainBlocking(lockId: String): Boolean = this[lockId]
        .transformLatest<AxaLockState, Boolean> { state ->
            when (state) {
                is AxaLockState.Disconnected -> connect(lockId)
                is AxaLockState.Connected.Unlocked ->
                    if (state.cancelled) emit(false) else close(lockId)
                is AxaLockState.Connected.Locked -> if (state.isChainPluggedIn()) emit(true)
                else -> debug(TAG) { "lockWithChainBlocking: lock $lockId is in state $state" }
            }
        }.first().also { lock(lockId).firstOrNull()?.reset() }

    override suspend fun disconnectBlocking(lockId: String) {
        this[lockId].transformLatest<AxaLockState, Unit> { state ->
            when (state) {
                is AxaLockState.Connected -> disconnect(lockId)
                is AxaLockState.Disconnected -> emit(Unit)
                else -> debug(TAG) { "disconnectBlocking: lock $lockId is in state $state" }
            }
        }.first()
    }

    // Switches to the state flow of whichever lock currently matches the id, and emits nothing
    // while none matches.
    override operator fun get(lockId: String): Flow<AxaLockState> = lock(lockId).flatMapLatest {
        it?.stateFlow ?: emptyFlow()
    }
}
