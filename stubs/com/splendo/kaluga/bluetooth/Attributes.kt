// Stand-in for a Bluetooth device (the Kaluga library is not served here): services and characteristics whose
// values a run or test supplies (simulateValue) and whose writes are recorded.
package com.splendo.kaluga.bluetooth

import com.splendo.kaluga.bluetooth.device.Device
import com.splendo.kaluga.bluetooth.device.Identifier
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map

/** Something on a device with a [uuid] whose received values ([V]) can be collected and to which [W] can be written. */
abstract class Attribute<V, W> internal constructor(val uuid: UUID, initial: V) : Flow<V> {
    protected val received = MutableStateFlow(initial)

    override suspend fun collect(collector: FlowCollector<V>) = received.collect(collector)
}

class Service(val uuid: UUID, val characteristics: List<Characteristic>) {
    constructor(uuid: UUID, vararg characteristics: Characteristic) : this(uuid, characteristics.toList())

    override fun toString() = "Service($uuid)"
}

/** Emits the values received from the device: on [readValue], and on every change while notifications are on. */
class Characteristic(uuid: UUID, value: ByteArray? = null) : Attribute<ByteArray?, ByteArray>(uuid, null) {
    internal var device: Identifier? = null
    @Volatile private var remoteValue: ByteArray? = value
    private val written = mutableListOf<ByteArray>()

    var isNotifying = false
        private set

    /** Stand-in control: called with each value written (e.g. to answer by [simulateValue] on another characteristic). */
    var onWrite: ((ByteArray) -> Unit)? = null

    /** Stand-in control: every value written so far, oldest first. */
    val writtenValues: List<ByteArray> get() = synchronized(written) { written.toList() }

    /** Stand-in control: the device changes this characteristic's value. */
    fun simulateValue(value: ByteArray?) {
        remoteValue = value
        if (isNotifying) received.value = value?.copyOf()
    }

    suspend fun readValue() { received.value = remoteValue?.copyOf() }

    suspend fun enableNotification() { isNotifying = true }

    suspend fun writeValue(value: ByteArray) {
        val copy = value.copyOf()
        synchronized(written) { written += copy }
        FakeBluetoothDevices.record(FakeBluetoothDevices.Write(device, uuid, copy))
        onWrite?.invoke(copy)
    }

    override fun toString() = "Characteristic($uuid)"
}

fun UUID.getUuidString(): String = toString()

operator fun Flow<List<Device>>.get(identifier: Identifier): Flow<Device?> = map { devices -> devices.firstOrNull { it.identifier == identifier } }

fun Flow<List<Service>>.getService(uuid: UUID): Flow<Service?> = map { services -> services.firstOrNull { it.uuid == uuid } }

fun Flow<Service?>.characteristics(): Flow<List<Characteristic>> = map { it?.characteristics ?: emptyList() }

fun <A : Attribute<*, *>> Flow<List<A>>.getAttribute(uuid: UUID): Flow<A?> = map { attributes -> attributes.firstOrNull { it.uuid == uuid } }
