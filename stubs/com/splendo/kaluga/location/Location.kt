// Replacement for the Kaluga library (not served here): locations, only the members this project calls.
package com.splendo.kaluga.location

sealed class Location {

    sealed class Time {
        /** When the position was measured. */
        data class MeasuredTime(val millisecondSinceEpoch: Long) : Time()
    }

    /** A measured position; distances in metres, speed in m/s, course in degrees. */
    data class KnownLocation(
        val latitude: Double,
        val longitude: Double,
        val altitude: Double = 0.0,
        val horizontalAccuracy: Double = 0.0,
        val verticalAccuracy: Double = 0.0,
        val speed: Double = 0.0,
        val course: Double = 0.0,
        val time: Time = Time.MeasuredTime(System.currentTimeMillis()),
    ) : Location()

    sealed class UnknownLocation : Location() {
        abstract val reason: Reason

        enum class Reason { NOT_CLEAR, PERMISSION_DENIED, NO_GPS }

        data class WithLastLocation(val lastKnownLocation: KnownLocation, override val reason: Reason) : UnknownLocation()
        data class WithoutLastLocation(override val reason: Reason) : UnknownLocation()
    }
}
