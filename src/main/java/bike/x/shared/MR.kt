// The app's moko-resources strings: each StringResource points at the string resource of the same name.
package bike.x.shared

import bike.x.R
import dev.icerock.moko.resources.StringResource

/**
 * Each value wraps only the Android resource id; the text itself is looked up when the resource is
 * read with a context.
 */
object MR {
    /**
     * Suppresses the class-naming inspection, which would otherwise flag the lowercase object
     * name.
     */
    @Suppress("ClassName")
    object strings {
        val inRangeLabel: StringResource = StringResource(R.string.inRangeLabel)
        val outOfRangeLabel: StringResource = StringResource(R.string.outOfRangeLabel)
        /** Formatted with the number of reservations (%d). */
        val reservationsListRowTitle: StringResource = StringResource(R.string.reservationsListRowTitle)
        val reservationsListRowItemTitle: StringResource = StringResource(R.string.reservationsListRowItemTitle)
    }
}
