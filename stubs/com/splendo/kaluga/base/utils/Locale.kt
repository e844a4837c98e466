// Replacement for the Kaluga library (not served here): base.utils Locale, only the members this project calls.
package com.splendo.kaluga.base.utils

/** Wraps a java.util.Locale. */
class Locale(val locale: java.util.Locale) {
    companion object {
        /** The device's default locale at the time of reading. */
        val defaultLocale: Locale get() = Locale(java.util.Locale.getDefault())
    }
}
