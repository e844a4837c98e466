/*
 * Wraps a LockData record as a lock the app can drive: each command passes the record's deviceId
 * to the injected AxaLockService, and state follows the service's flow for that device.
 */
package bike.x.shared.models.data

import bike.x.shared.models.AppVariant
import bike.x.shared.models.lock.asLockState
import bike.x.shared.service.AxaLockService
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.mapLatest
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class Lock(data: LockData) : KoinComponent {

    private val appVariant: AppVariant = get()
    private val axaLockService: AxaLockService = get()

    val uid: String

    val deviceId: String

    val state: Flow<LockState>


    init {
        // Throws if the record has no documentID, so only records that carry a document ID can
        // become a Lock.
        uid = data.documentID!!
        deviceId = data.deviceId

        state = axaLockService.get(deviceId).mapLatest {
            // A null value from the service reads as PENDING; otherwise the variant's chain-lock
            // flag goes into the conversion.
            it?.asLockState(appVariant.requiresChainLock) ?: LockState.PENDING
        }
    }

    suspend fun connect() {
        axaLockService.connectBlocking(deviceId)
    }

    suspend fun unlock() {
        axaLockService.unlockBlocking(deviceId)
    }

    /**
     * Locks with the chain when the app variant requires it.
     */
    suspend fun lock(): Boolean = if (appVariant.requiresChainLock) axaLockService.lockWithChainBlocking(deviceId)
    else axaLockService.lockBlocking(deviceId)

    suspend fun disconnect() {
        axaLockService.disconnectBlocking(deviceId)
    }

    override fun toString() = super.toString() + " (id: $uid, lock: $deviceId)"

    enum class LockState {
        PENDING,
        LOCKED,
        UNLOCKED,
        WAITING_FOR_USER,
    }
}
