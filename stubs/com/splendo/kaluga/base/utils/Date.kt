// Replacement for the Kaluga library (not served here): base.utils Date, only the members this project calls.
package com.splendo.kaluga.base.utils

/** A point in time, in milliseconds since the Unix epoch. */
data class Date(val millisecondSinceEpoch: Long) {
    companion object {
        fun now(): Date = Date(System.currentTimeMillis())
        fun epoch(millisecondSinceEpoch: Long): Date = Date(millisecondSinceEpoch)
    }
}
