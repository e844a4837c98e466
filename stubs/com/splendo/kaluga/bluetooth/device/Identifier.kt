// Stand-in for a Bluetooth device (the Kaluga library is not served here): device identifiers.
package com.splendo.kaluga.bluetooth.device

/** Identifies a device, e.g. by its MAC address. */
data class Identifier(val address: String) {
    override fun toString() = address
}

val Identifier.stringValue: String get() = address

@JvmName("stringValueOf")
fun Identifier.getStringValue(): String = address
