// Stand-in for a Bluetooth device (the Kaluga library is not served here): no radio is used. A run or test
// supplies the devices (see FakeBluetoothDevices); connecting, discovering and disconnecting happen at once.
package com.splendo.kaluga.bluetooth.device

import com.splendo.kaluga.bluetooth.Service
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

/** A nearby device: a flow of its [DeviceState], starting disconnected. */
class Device(val identifier: Identifier, val name: String?, val services: List<Service>) : Flow<DeviceState> {
    constructor(identifier: String, name: String?, vararg services: Service) : this(Identifier(identifier), name, services.toList())

    private val state = MutableStateFlow<DeviceState>(DeviceState.Disconnected(this))

    init { services.forEach { service -> service.characteristics.forEach { it.device = identifier } } }

    val currentState: DeviceState get() = state.value

    internal fun moveTo(newState: DeviceState) { state.value = newState }

    /** Stand-in control: the device drops the connection. */
    fun simulateDisconnect() = moveTo(DeviceState.Disconnected(this))

    override suspend fun collect(collector: FlowCollector<DeviceState>) = state.collect(collector)

    override fun toString() = "Device($identifier, $name)"
}

sealed class DeviceState(internal val device: Device) {
    val identifier: Identifier get() = device.identifier
    val name: String? get() = device.name

    sealed class Connected(device: Device) : DeviceState(device) {
        class NoServices internal constructor(device: Device) : Connected(device) {
            fun startDiscovering() = device.moveTo(Idle(device))
        }

        class Idle internal constructor(device: Device) : Connected(device) {
            val services: List<Service> get() = device.services
        }

        class HandlingAction internal constructor(device: Device) : Connected(device) {
            val services: List<Service> get() = device.services
        }

        fun startDisconnected() {
            device.moveTo(Disconnecting(device))
            device.moveTo(Disconnected(device))
        }
    }

    class Connecting internal constructor(device: Device) : DeviceState(device) {
        fun handleCancel() = device.moveTo(Disconnected(device))
    }

    class Reconnecting internal constructor(device: Device, val attempt: Int) : DeviceState(device) {
        fun handleCancel() = device.moveTo(Disconnected(device))
    }

    class Disconnected internal constructor(device: Device) : DeviceState(device) {
        /**
         * Connecting is replaced at once by Connected.NoServices, so collectors of the StateFlow
         * usually see only NoServices. In Kaluga, Connecting lasts until the connection to the
         * device is made.
         */
        fun startConnecting() {
            device.moveTo(Connecting(device))
            device.moveTo(Connected.NoServices(device))
        }
    }

    class Disconnecting internal constructor(device: Device) : DeviceState(device)

    override fun toString() = "${javaClass.name.substringAfterLast('.')}($identifier, $name)"
}
