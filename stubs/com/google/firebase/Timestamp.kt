// In-memory stand-in for Firestore (the Google SDK is not served here): the Timestamp value type,
// only the members this project uses.
package com.google.firebase

/** A point in time as whole seconds since the epoch plus 0..999,999,999 nanoseconds. */
class Timestamp(val seconds: Long, val nanoseconds: Int) {
    init {
        // Only nanoseconds are checked; Firestore's Timestamp also throws for seconds outside the
        // years 1 to 9999.
        require(nanoseconds in 0..999_999_999) { "Timestamp nanoseconds out of range: $nanoseconds" }
    }

    override fun equals(other: Any?) = other is Timestamp && other.seconds == seconds && other.nanoseconds == nanoseconds
    override fun hashCode() = seconds.hashCode() * 31 + nanoseconds
    override fun toString() = "Timestamp(seconds=$seconds, nanoseconds=$nanoseconds)"

    internal companion object {
        fun now(): Timestamp = System.currentTimeMillis().let { Timestamp(Math.floorDiv(it, 1000L), (Math.floorMod(it, 1000L) * 1_000_000).toInt()) }
    }
}
