// Replacement for the Kaluga library (not served here): base.text format, only the members this project calls.
package com.splendo.kaluga.base.text

/** printf-style formatting (java.util.Formatter syntax) in the default locale. */
fun String.format(vararg args: Any?): String = java.lang.String.format(java.util.Locale.getDefault(), this, *args)
