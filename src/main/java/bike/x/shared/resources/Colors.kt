/*
 * Central palette of themed colors. Each pair exposes a ThemedColorProvider built from a light and
 * a dark string, plus an Int getter that asks that provider on every read. Most pairs use fixed
 * hex strings. The primary, primaryVariant, onPrimary and onPrimary2 pairs instead take their
 * strings from an injected TargetColors by key, so they can differ per target. Black and white are
 * single, lazily parsed colors with no dark variant. targetColors and the target-based providers
 * are resolved while the object initializes, so Koin must be started before Colors is first used.
 */
package bike.x.shared.resources

import bike.x.shared.util.TargetColors
import com.splendo.kaluga.resources.colorFrom
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

object Colors : KoinComponent {

    /**
     * Fetched from Koin during object initialization, before any provider below is built.
     */
    private val targetColors: TargetColors = get()

    /**
     * A missing key makes the !! throw, and because it runs during initialization, the first
     * access to Colors fails.
     */
    private fun targetColorString(key: String): String = targetColors.targetColorString(key)!!

    /**
     * Looks up both keys and passes the resulting strings to themeColor in light, dark order. For
     * example, "primary" and "primaryDark" produce primaryColor.
     */
    private fun targetColor(lightThemeKey: String, darkThemeKey: String): ThemedColorProvider = themeColor(
        targetColorString(lightThemeKey),
        targetColorString(darkThemeKey)
    )

    /**
     * Providers are created once, when the object initializes. The Int getters read the provider
     * on each call rather than storing a value.
     */
    val transparentColor: ThemedColorProvider = themeColor("#00000000", "#00000000")
    val transparent: Int
        get() = transparentColor.color

    val backgroundColor: ThemedColorProvider = themeColor("#EFF1F4", "#17181A")
    val background: Int
        get() = backgroundColor.color

    val errorColor: ThemedColorProvider = themeColor("#CC0000", "#B31212")
    val error: Int
        get() = errorColor.color

    val onBackgroundColor: ThemedColorProvider = themeColor("#323232", "#E1E3E6")
    val onBackground: Int
        get() = onBackgroundColor.color

    val onBackground2Color: ThemedColorProvider = themeColor("#494949", "#AFB0B3")
    val onBackground2: Int
        get() = onBackground2Color.color

    val onBackground3Color: ThemedColorProvider = themeColor("#7F7F7F", "#898A8C")
    val onBackground3: Int
        get() = onBackground3Color.color

    val onBackground4Color: ThemedColorProvider = themeColor("#C2C2C2", "#646566")
    val onBackground4: Int
        get() = onBackground4Color.color

    val onBackground5Color: ThemedColorProvider = themeColor("#3C3C43", "#3C3C43")
    val onBackground5: Int
        get() = onBackground5Color.color

    val onErrorColor: ThemedColorProvider = themeColor("#E1E3E6", "#E1E3E6")
    val onError: Int
        get() = onErrorColor.color

    val onPauseColor: ThemedColorProvider = themeColor("#E1E3E6", "#E1E3E6")
    val onPause: Int
        get() = onPauseColor.color

    /**
     * Unlike the fixed pairs above, these strings come from TargetColors, and the dark key is the
     * light key plus "Dark".
     */
    val onPrimaryColor: ThemedColorProvider = targetColor("onPrimary", "onPrimaryDark")
    val onPrimary: Int
        get() = onPrimaryColor.color

    val onPrimary2Color: ThemedColorProvider = targetColor("onPrimary2", "onPrimary2Dark")
    val onPrimary2: Int
        get() = onPrimary2Color.color

    /**
     * Parsed on first use and then kept. The !! throws if parsing fails.
     */
    private val _black: Int by lazy { colorFrom("#000000")!! }
    val black: Int get() = _black

    val onSecondaryColor: ThemedColorProvider = themeColor("#EFF1F4", "#EFF1F4")
    val onSecondary: Int
        get() = onSecondaryColor.color

    val onSurfaceColor: ThemedColorProvider = themeColor("#323232", "#E1E3E6")
    val onSurface: Int
        get() = onSurfaceColor.color

    val onUnlockColor: ThemedColorProvider = themeColor("#EFF1F4", "#EFF1F4")
    val onUnlock: Int
        get() = onUnlockColor.color

    val overlayColor: ThemedColorProvider = themeColor("#B3323232", "#B3323232")
    val overlay: Int
        get() = overlayColor.color

    val pauseColor: ThemedColorProvider = themeColor("#EE9758", "#D49363")
    val pause: Int
        get() = pauseColor.color

    val primaryColor: ThemedColorProvider = targetColor("primary", "primaryDark")
    val primary: Int
        get() = primaryColor.color

    val primaryVariantColor: ThemedColorProvider = targetColor("primaryVariant", "primaryVariantDark")
    val primaryVariant: Int
        get() = primaryVariantColor.color

    /**
     * Like black, this is parsed lazily and has a single value for both themes.
     */
    private val _white: Int by lazy { colorFrom("#FFFFFF")!! }
    val white: Int get() = _white

    val secondaryColor: ThemedColorProvider = themeColor("#3E8FB7", "#46819E")
    val secondary: Int
        get() = secondaryColor.color

    val secondaryVariantColor: ThemedColorProvider = themeColor("#366F8C", "#3B6378")
    val secondaryVariant: Int
        get() = secondaryVariantColor.color

    val separatorColor: ThemedColorProvider = themeColor("#979797", "#979797")
    val separator: Int
        get() = separatorColor.color

    val shadowDarkColor: ThemedColorProvider = themeColor("#33000000", "#66000000")
    val shadowDark: Int
        get() = shadowDarkColor.color

    val shadowLightColor: ThemedColorProvider = themeColor("#26000000", "#40000000")
    val shadowLight: Int
        get() = shadowLightColor.color

    val surfaceColor: ThemedColorProvider = themeColor("#FFFFFF", "#1E2124")
    val surface: Int
        get() = surfaceColor.color

    val unlockColor: ThemedColorProvider = themeColor("#509653", "#4F7D51")
    val unlock: Int
        get() = unlockColor.color

    /**
     * green and yellow are aliases: they return the colors of unlockColor and pauseColor and have
     * no providers of their own.
     */
    val green: Int
        get() = unlockColor.color

    val yellow: Int
        get() = pauseColor.color
}
