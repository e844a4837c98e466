// The variant's own colours, read by key: the colour resource of that name as "#AARRGGBB", or null if
// there is none.
package bike.x.shared.util

import androidx.core.content.ContextCompat
import com.splendo.kaluga.base.ApplicationHolder

/**
 * Holds no state; each call looks the resource up again.
 */
class TargetColors {
    fun targetColorString(key: String): String? {
        val context = ApplicationHolder.applicationContext
        val id = context.resources.getIdentifier(key, "color", context.packageName)
        if (id == 0) return null
        // %08X keeps all eight hex digits with alpha first, e.g. an opaque 0x112233 gives
        // "#FF112233".
        return "#%08X".format(ContextCompat.getColor(context, id))
    }
}
