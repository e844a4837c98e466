// Replacement for the Kaluga library (not served here): resources colorFrom/isInDarkMode, only the members this
// project calls. Colours are ARGB Ints.
package com.splendo.kaluga.resources

import android.content.res.Configuration
import com.splendo.kaluga.base.ApplicationHolder

/** Parses "#RRGGBB" or "#AARRGGBB" (the '#' optional); null if the string is no such colour. */
fun colorFrom(hexString: String): Int? {
    val hex = hexString.removePrefix("#")
    if (hex.length != 6 && hex.length != 8 || !hex.all { Character.digit(it, 16) >= 0 }) return null
    val value = hex.toLong(16)
    return if (hex.length == 6) (0xFF000000 or value).toInt() else value.toInt()
}

/** Whether the application's current configuration is in night mode. */
fun isInDarkMode(): Boolean =
    (ApplicationHolder.applicationContext.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
        Configuration.UI_MODE_NIGHT_YES
