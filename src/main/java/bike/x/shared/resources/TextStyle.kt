package bike.x.shared.resources

/**
 * Defaults: not underlined, start-aligned, and a null lineHeight sets no explicit line height.
 */
data class TextStyle(
    val weight: FontWeight,
    val size: Float,
    val color: Int,
    val isUnderlined: Boolean = false,
    val textAlign: TextAlign = TextAlign.START,
    val lineHeight: Float? = null,
)
