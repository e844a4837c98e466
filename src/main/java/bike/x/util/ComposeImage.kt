/*
 * Draws a Kaluga Image's Android drawable into a Compose Canvas, tinting it first when a colour is
 * given. KalugaImageIcon only resolves the tint, while KalugaImage sizes the layout, gives the
 * drawable those bounds and draws it on the native canvas. A null image emits nothing.
 */
package bike.x.util

import android.graphics.Rect
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.IntOffset
import com.splendo.kaluga.resources.Image
import com.splendo.kaluga.resources.tinted
import kotlin.math.roundToInt

@Composable
fun KalugaImageIcon(
    modifier: Modifier = Modifier,
    image: Image?,
    tint: Color? = null
) {
    if (image == null) return
    // The tint reaches Kaluga as an ARGB int; without one the image is drawn unchanged.
    val tintedImage = tint?.let { image.tinted(it.toArgb()) } ?: image
    KalugaImage(modifier, tintedImage)
}

@Composable
fun KalugaImage(
    modifier: Modifier = Modifier,
    image: Image?
) {
    if (image == null) return
    val drawable = image.drawable
    return Canvas(
        modifier = modifier.layout { measurable, constraints ->
            val placeable = measurable.measure(constraints)
            val width = if (placeable.width > 0) placeable.width else drawable.intrinsicWidth
            // Keep the drawable's aspect ratio when only the width is known
            val height = if (placeable.height > 0) {
                placeable.height
            } else if (placeable.width > 0) {
                // Example: a 48×24 drawable given width 96 gets height 24*96/48 = 48; multiplying
                // first avoids early integer truncation.
                drawable.intrinsicHeight * width / drawable.intrinsicWidth
            } else drawable.intrinsicHeight

            // The draw step below paints within these bounds.
            drawable.setBounds(Rect(0, 0, width, height))

            layout(width, height) {
                placeable.placeRelative(IntOffset(Offset.Zero.x.roundToInt(), Offset.Zero.y.roundToInt()))
            }
        }
    ) {
        drawIntoCanvas {
            drawable.draw(it.nativeCanvas)
        }
    }
}
