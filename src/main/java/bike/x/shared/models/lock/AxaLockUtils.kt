/*
 * Helpers for recognising AXA locks over Bluetooth and reading them: name checks and lock-id
 * extraction, hex-to-byte conversion, and lookups of the lock service's state and control
 * characteristics. The lookups work either on a plain service list or on a flow of device states.
 * The flow versions go through services(), which starts discovery when a connected device has none
 * yet and emits an empty list meanwhile, so the characteristic flows yield null until services
 * arrive. asLockState maps the lock's own state onto the shared Lock.LockState.
 */
package bike.x.shared.models.lock

import bike.x.shared.models.data.Lock

import com.splendo.kaluga.bluetooth.Attribute
import com.splendo.kaluga.bluetooth.Characteristic
import com.splendo.kaluga.bluetooth.Service
import com.splendo.kaluga.bluetooth.characteristics
import com.splendo.kaluga.bluetooth.getAttribute
import com.splendo.kaluga.bluetooth.getService
import com.splendo.kaluga.bluetooth.getUuidString
import com.splendo.kaluga.bluetooth.device.Device
import com.splendo.kaluga.bluetooth.device.DeviceState

import java.util.UUID

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.transformLatest

internal fun ByteArray?.getIntOrNull(byteIndex: Int): Int? {
    // Masking with 0xFF turns the signed byte into 0..255, so byte -1 becomes 255; a null array or
    // an out-of-range index gives null.
    return this?.getOrNull(byteIndex)?.toInt()?.and(0xFF)
}

internal fun String?.isValidAxaLockName(): Boolean {
    // A null name counts as not an AXA lock.
    return this?.startsWith("AXA", ignoreCase = true) ?: false
}

/**
 * Returns the last colon-separated part of the lock name, lowercased.
 */
internal fun String.extractAxaLockId(): String? =
    split(":").lastOrNull()?.lowercase()

internal fun String.asByteArray(): ByteArray {
    // Each pair of hex characters becomes one byte, so "0aff" gives [10, -1]; an odd trailing
    // character is dropped, and a non-hex character makes toInt throw NumberFormatException.
    return ByteArray(length / 2) {
        substring(it * 2, it * 2 + 2).toInt(16).toByte()
    }
}

internal fun Device.isAxaLock(): Flow<Boolean> = mapLatest { it.name.isValidAxaLockName() }

/**
 * UUIDs are compared by their string form, ignoring case.
 */
internal fun List<Service>.withUuidOrNull(uuid: UUID) = firstOrNull { it.uuid.getUuidString().equals(uuid.getUuidString(), ignoreCase = true) }

internal fun <A : Attribute<*, *>> List<A>.withAttributeUuidOrNull(uuid: UUID) =
    firstOrNull { it.uuid.getUuidString().equals(uuid.getUuidString(), ignoreCase = true) }

internal fun List<Service>.lockStateCharacteristic(): Characteristic? {
    return withUuidOrNull(AxaLockConstants.UUID.SERVICE)?.characteristics?.withAttributeUuidOrNull(AxaLockConstants.UUID.STATE)
}

internal fun List<Service>.lockControlCharacteristic(): Characteristic? {
    return withUuidOrNull(AxaLockConstants.UUID.SERVICE)?.characteristics?.withAttributeUuidOrNull(AxaLockConstants.UUID.CONTROL)
}

/**
 * Helper function to get the services of a device state flow.
 */
@OptIn(ExperimentalCoroutinesApi::class)
internal fun Flow<DeviceState>.services(): Flow<List<Service>> = transformLatest {
    emit(
        when (it) {
            is DeviceState.Connected.NoServices -> {
                // Discovery is started as a side effect, and an empty list stands in until a later
                // Idle or HandlingAction state carries the services.
                it.startDiscovering()
                emptyList()
            }

            is DeviceState.Connected.Idle -> it.services
            is DeviceState.Connected.HandlingAction -> it.services
            else -> emptyList()
        },
    )
}.distinctUntilChanged()


internal fun Flow<DeviceState>.lockStateCharacteristic(): Flow<Characteristic?> =
    services().getService(AxaLockConstants.UUID.SERVICE).characteristics().getAttribute(AxaLockConstants.UUID.STATE).distinctUntilChanged()

internal fun Flow<DeviceState>.lockControlCharacteristic(): Flow<Characteristic?> =
    services().getService(AxaLockConstants.UUID.SERVICE).characteristics().getAttribute(AxaLockConstants.UUID.CONTROL).distinctUntilChanged()

internal fun Flow<List<AxaLock>>.firstLockOrNull(lockId: String): Flow<AxaLock?> =
    this.mapLatest { locks -> locks.firstOrNull { it.lockId.firstOrNull()?.equals(lockId, ignoreCase = true) ?: false } }

/**
 * Converts the AXA lock state to a [Lock.LockState].
 * @param requiresChainLock If true, a locked state only counts as locked when the chain is plugged in;
 * otherwise it is reported as waiting for the user.
 */
internal suspend fun AxaLockState.asLockState(requiresChainLock: Boolean): Lock.LockState {
    return when (this) {
        is AxaLockState.Connected.Locked -> {
            if (!requiresChainLock) {
                Lock.LockState.LOCKED
            } else {
                // The chain is only checked when requiresChainLock is true.
                val chainPluggedIn = this.isChainPluggedIn()
                if (!chainPluggedIn) {
                    Lock.LockState.WAITING_FOR_USER
                } else {
                    Lock.LockState.LOCKED
                }
            }
        }
        is AxaLockState.Connected.Unlocked -> Lock.LockState.UNLOCKED
        is AxaLockState.Connected.WaitingForUser -> Lock.LockState.WAITING_FOR_USER
        else -> Lock.LockState.PENDING
    }
}

internal fun Flow<DeviceState>.axaLockId(): Flow<String> =
    mapNotNull {
        // Devices without a name emit nothing; a name "AXA:ABC123" yields "abc123", and a name
        // without a colon yields the whole name lowercased.
        it.name?.extractAxaLockId()
    }
