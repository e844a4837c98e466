// Replacement for the Kaluga library (not served here): base.utils toHexString, only the members this project calls.
package com.splendo.kaluga.base.utils

/** Lower-case hex digits, two per byte, e.g. [0x0A, 0xFF] gives "0aff". */
fun ByteArray.toHexString(): String = joinToString("") { "%02x".format(it.toInt() and 0xFF) }
