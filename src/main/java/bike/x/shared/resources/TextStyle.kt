/*
 * Describes a text style; only weight, size and colour must be given, the rest have defaults.
 */
package bike.x.shared.resources

data class TextStyle(
    val fontWeight: FontWeight,
    val fontSize: Float,
    val color: Int,
    val underLined: Boolean = false,
    val textAlign: TextAlign = TextAlign.START,
    val lineHeight: Float? = null,
)
