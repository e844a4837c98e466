// Replacement for the Kaluga library (not served here): logging, only the members this project calls.
// Writes to android.util.Log.
package com.splendo.kaluga.logging

import android.util.Log

private const val DEFAULT_TAG = "App"

fun debug(message: String) {
    Log.d(DEFAULT_TAG, message)
}

fun debug(tag: String? = null, message: () -> String) {
    Log.d(tag ?: DEFAULT_TAG, message())
}

fun info(tag: String? = null, message: () -> String) {
    Log.i(tag ?: DEFAULT_TAG, message())
}
