/*
 * Finds raw resources by name at run time through the application context.
 */
package bike.x.shared.resources

import android.annotation.SuppressLint
import com.splendo.kaluga.base.ApplicationHolder

/**
 * The id of the raw resource with this name, or 0 when the app has none.
 */
@SuppressLint("DiscouragedApi")
fun rawResourceFor(name: String): Int {
    val context = ApplicationHolder.applicationContext
    // The name is given without its extension, e.g. "sound" for res/raw/sound.mp3.
    return context.resources.getIdentifier(name, "raw", context.packageName)
}
