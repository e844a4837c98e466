// Stand-in for a Bluetooth device (the Kaluga library is not served here): connection settings, kept but not acted on.
package com.splendo.kaluga.bluetooth.device

data class ConnectionSettings(val reconnectionSettings: ReconnectionSettings) {
    sealed class ReconnectionSettings {
        /** Reconnect at most [attempts] times after the link drops. */
        data class Limited(val attempts: Int) : ReconnectionSettings()
    }
}
