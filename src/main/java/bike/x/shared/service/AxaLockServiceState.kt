/*
 * Models the lock service as a state machine with an Empty state and a Found state holding
 * AxaLocks. Each transition is a suspend lambda that yields the next state. Moving from either
 * state to Found rebuilds the lock list through a shared merge, which reconciles the known locks
 * with the current device flows by lock id.
 */
package bike.x.shared.service

import bike.x.shared.models.lock.AxaLock
import bike.x.shared.models.lock.axaLockId
import com.splendo.kaluga.bluetooth.device.DeviceState
import com.splendo.kaluga.logging.debug
import com.splendo.kaluga.state.State
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.firstOrNull

sealed class AxaLockServiceState: State() {

    data class Found(val locks: List<AxaLock>): AxaLockServiceState() {

        /**
         * Leaving Found this way drops every lock it held.
         */
        val empty = suspend { Empty }

        fun merge(devices: List<Flow<DeviceState>>, coroutineContext: CoroutineContext) = suspend {
            Found(Companion.merge(locks, devices, coroutineContext))
        }
    }

    object Empty: AxaLockServiceState() {

        /**
         * There are no existing ids, so every device gets a newly created AxaLock.
         */
        fun found(devices: List<Flow<DeviceState>>, coroutineContext: CoroutineContext) = suspend { Found(merge(listOf(), devices, coroutineContext)) }
    }

    private companion object {

        const val TAG = "AxaLockServiceState"

        /**
         * Creates locks for devices whose id is not yet known and keeps the existing locks
         * whose id is still among the devices.
         */
        suspend fun merge(
            existing: List<AxaLock>,
            devices: List<Flow<DeviceState>>,
            coroutineContext: CoroutineContext
        ): List<AxaLock> {
            // Reads the first id of every lock flow into one list, or an empty list if the
            // combined flow completes without emitting.
            val existingIds = combine(existing.map { it.lockId }) { it.toList() }.firstOrNull() ?: listOf()

            val newIds = combine(
                devices.map { it.axaLockId() }
            ) { it.toList() }.firstOrNull() ?: listOf()

            debug(TAG) { "Merge $existingIds with $newIds" }

            // New locks come first, then the kept ones. For example, existing ids [A, B] and
            // device ids [B, C] give a new lock for C plus the kept B, and A is dropped.
            return devices.mapNotNull { device ->
                val id = device.axaLockId().firstOrNull()
                if (!existingIds.contains(id)) {
                    debug(TAG) { "Adding (with creation) new lock for device: $id" }
                    AxaLock(device, coroutineContext)
                } else {
                    null
                }
            } + existing.mapNotNull { lock ->
                val id = lock.lockId.firstOrNull()
                if (newIds.contains(id)) {
                    debug(TAG) { "Adding back lock for device: $id" }
                    lock
                } else {
                    null
                }
            }
        }

    }
}
