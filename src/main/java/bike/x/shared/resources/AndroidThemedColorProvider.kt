/*
 * Parses both hex strings once, at construction, and picks one on each read depending on dark
 * mode.
 */
package bike.x.shared.resources

import com.splendo.kaluga.resources.colorFrom
import com.splendo.kaluga.resources.isInDarkMode

class AndroidThemedColorProvider(light: String, dark: String) : ThemedColorProvider() {

    /**
     * If a string cannot be parsed, the !! throws while the provider is being built.
     */
    override val darkColor = colorFrom(dark)!!
    override val lightColor = colorFrom(light)!!
    override val color: Int
        get() = if (isInDarkMode()) darkColor else lightColor
}
