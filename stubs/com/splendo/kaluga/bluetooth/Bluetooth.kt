// Stand-in for a Bluetooth radio (the Kaluga library is not served here): scanning "finds" the devices that a run or
// test put into FakeBluetoothDevices; nothing is sent over the air.
package com.splendo.kaluga.bluetooth

import com.splendo.kaluga.bluetooth.device.ConnectionSettings
import com.splendo.kaluga.bluetooth.device.Device
import com.splendo.kaluga.bluetooth.device.Identifier
import com.splendo.kaluga.permissions.Permissions
import com.splendo.kaluga.permissions.PermissionsBuilder
import com.splendo.kaluga.permissions.bluetooth.registerBluetoothPermission
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged

/** Stand-in control: the devices "nearby", whether Bluetooth is on, and every characteristic write. */
object FakeBluetoothDevices {
    data class Write(val device: Identifier?, val characteristic: UUID, val value: ByteArray)

    val isEnabled = MutableStateFlow(true)
    private val nearby = MutableStateFlow<List<Device>>(emptyList())
    private val log = mutableListOf<Write>()

    val devices: StateFlow<List<Device>> = nearby.asStateFlow()
    val writes: List<Write> get() = synchronized(log) { log.toList() }

    fun add(vararg devices: Device) { nearby.value = nearby.value.filterNot { old -> devices.any { it.identifier == old.identifier } } + devices }
    fun remove(identifier: Identifier) { nearby.value = nearby.value.filterNot { it.identifier == identifier } }

    /** Back to no devices, Bluetooth on, no writes. */
    fun reset() {
        nearby.value = emptyList()
        isEnabled.value = true
        synchronized(log) { log.clear() }
    }

    internal fun record(write: Write) { synchronized(log) { log += write } }
}

class Bluetooth internal constructor(
    private val permissions: Permissions,
    private val connectionSettings: ConnectionSettings,
    private val autoRequestPermission: Boolean,
) {
    companion object {
        operator fun invoke(): Bluetooth = BluetoothBuilder().create(ConnectionSettings(ConnectionSettings.ReconnectionSettings.Limited(3)))
    }

    /** null while not scanning. */
    private val scanFilter = MutableStateFlow<Set<UUID>?>(null)

    /** Scans for devices offering any service in [filter] (all devices when empty). */
    fun startScanning(filter: Set<UUID> = emptySet()) { scanFilter.value = filter }

    /** The devices found while scanning with Bluetooth on. */
    fun devices(): Flow<List<Device>> =
        combine(scanFilter, FakeBluetoothDevices.devices, FakeBluetoothDevices.isEnabled) { filter, devices, enabled ->
            if (filter == null || !enabled) emptyList()
            else devices.filter { device -> filter.isEmpty() || device.services.any { it.uuid in filter } }
        }.distinctUntilChanged()
}

class BluetoothBuilder(
    private val permissions: Permissions = Permissions(PermissionsBuilder().apply { registerBluetoothPermission() }),
) {
    fun create(connectionSettings: ConnectionSettings, autoRequestPermission: Boolean = true) =
        Bluetooth(permissions, connectionSettings, autoRequestPermission)
}

/** Whether Bluetooth is on (the stand-in's [FakeBluetoothDevices.isEnabled]). */
class BluetoothMonitor private constructor() {
    class Builder {
        fun create() = BluetoothMonitor()
    }

    val isEnabled: StateFlow<Boolean> = FakeBluetoothDevices.isEnabled.asStateFlow()

    /**
     * This stub's startMonitoring does nothing, because isEnabled mirrors
     * FakeBluetoothDevices.isEnabled from the start; Kaluga's BluetoothMonitor instead follows the
     * phone's Bluetooth adapter once monitoring starts.
     */
    fun startMonitoring() = Unit
}
