/*
 * Abstracts a colour that is chosen by theme; themeColor builds the Android implementation from
 * two hex strings.
 */
package bike.x.shared.resources

/**
 * A colour with a light and a dark variant; color is the one for the current theme.
 */
abstract class ThemedColorProvider {
    abstract val lightColor: Int
    abstract val darkColor: Int
    abstract val color: Int
}

/**
 * Both strings are hex colours: the first for the light theme, the second for the dark one.
 */
fun themeColor(light: String, dark: String): ThemedColorProvider = AndroidThemedColorProvider(light, dark)
