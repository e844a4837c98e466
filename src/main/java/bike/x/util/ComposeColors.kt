/*
 * Resolves a ThemedColorProvider to a Compose Color, using darkColor while the system is in dark
 * theme and lightColor otherwise.
 */
package bike.x.util

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import bike.x.shared.resources.ThemedColorProvider

@Composable
fun ThemedColorProvider.composeThemedColor(): Color {
    return if (isSystemInDarkTheme()) {
        Color(darkColor)
    } else {
        Color(lightColor)
    }
}

/**
 * Same lookup as a plain function; JvmName avoids a JVM signature clash with the extension above.
 */
@Composable
@JvmName("composeThemedColorOf")
fun composeThemedColor(themedColorProvider: ThemedColorProvider): Color = themedColorProvider.composeThemedColor()
