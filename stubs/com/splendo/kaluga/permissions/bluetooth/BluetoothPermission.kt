// Replacement for the Kaluga library (not served here): the Bluetooth permission, only the members this project calls.
package com.splendo.kaluga.permissions.bluetooth

import android.Manifest
import android.os.Build
import com.splendo.kaluga.permissions.Permission
import com.splendo.kaluga.permissions.PermissionsBuilder

/** Scanning for and connecting to Bluetooth LE devices. */
object BluetoothPermission : Permission() {
    override fun toString() = "BluetoothPermission"
}

internal fun bluetoothAndroidPermissions(): List<String> =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        listOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
    } else {
        // Before Android 12 a BLE scan needs fine location; BLUETOOTH/BLUETOOTH_ADMIN are granted at install.
        listOf(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION)
    }

fun PermissionsBuilder.registerBluetoothPermission() = register(BluetoothPermission::class) { bluetoothAndroidPermissions() }
