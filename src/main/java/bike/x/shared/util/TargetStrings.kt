// The variant's own texts, read by key: the string resource of that name in the current locale.
package bike.x.shared.util

import com.splendo.kaluga.resources.localized

class TargetStrings {
    /**
     * Looked up on each call, so a later locale change shows up on the next call.
     */
    fun targetString(key: String): String = key.localized()
}
