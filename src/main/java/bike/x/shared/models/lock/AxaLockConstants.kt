/*
 * Bluetooth GATT identifiers for the lock, parsed into java.util.UUID values when the object is
 * first used.
 */
package bike.x.shared.models.lock

import java.util.UUID as JavaUUID

/**
 * The JavaUUID import alias keeps the nested UUID object from shadowing java.util.UUID.
 */
object AxaLockConstants {
    /**
     * GATT UUIDs of the lock: its lock service with the state and control characteristics, and the
     * firmware service it advertises.
     */
    object UUID {
        val SERVICE: JavaUUID = JavaUUID.fromString("00001523-e513-11e5-9260-0002a5d5c51b")
        val STATE: JavaUUID = JavaUUID.fromString("00001524-e513-11e5-9260-0002a5d5c51b")
        val CONTROL: JavaUUID = JavaUUID.fromString("00001525-e513-11e5-9260-0002a5d5c51b")
        val FIRMWARE: JavaUUID = JavaUUID.fromString("0000180a-0000-1000-8000-00805f9b34fb")
    }
}
