/*
 * Converts the app's shared text-style, font-weight, alignment and corner models into Jetpack
 * Compose types, and adds a click modifier without a ripple. The text-style conversion delegates
 * weight and alignment to the two enum mappers. The corner conversion folds a collection of
 * corners into a single RoundedCornerShape. None of these functions keeps state, apart from the
 * interaction source remembered by the click modifier.
 */
package bike.x.util

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import bike.x.shared.models.RectCorner

/**
 * Font size and line height are read as sp values. A null line height becomes
 * TextUnit.Unspecified, so Compose falls back to its default spacing. A false underline flag gives
 * no decoration at all.
 */
@Composable
fun bike.x.shared.resources.TextStyle.toComposeTextStyle(): TextStyle = TextStyle(
    color = Color(color),
    fontSize = fontSize.sp,
    fontWeight = fontWeight.toComposeFontWeight(),
    textDecoration = if (underLined) TextDecoration.Underline else null,
    textAlign = textAlign.toComposeTextAlign(),
    lineHeight = lineHeight?.sp ?: TextUnit.Unspecified
)

@Composable
fun bike.x.shared.resources.FontWeight.toComposeFontWeight(): FontWeight = when (this) {
    bike.x.shared.resources.FontWeight.LIGHT -> FontWeight.Light
    bike.x.shared.resources.FontWeight.REGULAR -> FontWeight.Normal
    bike.x.shared.resources.FontWeight.BOLD -> FontWeight.Bold
}

@Composable
fun bike.x.shared.resources.TextAlign.toComposeTextAlign(): TextAlign = when (this) {
    bike.x.shared.resources.TextAlign.START -> TextAlign.Start
    bike.x.shared.resources.TextAlign.END -> TextAlign.End
    bike.x.shared.resources.TextAlign.CENTER -> TextAlign.Center
}

fun Modifier.clickableNoRipple(
    onClick: () -> Unit
): Modifier = composed {
    // The modifier is built inside composed so that remember can run at each use site, keeping one
    // interaction source across recompositions. Passing a null indication removes the ripple while
    // clicks still reach onClick.
    val interactionSource = remember { MutableInteractionSource() }
    clickable(
        interactionSource = interactionSource,
        indication = null,
        onClick = onClick
    )
}

@Composable
fun Iterable<RectCorner>.toComposeRoundedCornerShape(radius: Dp): RoundedCornerShape {
    // Each corner starts square and gets the radius only if the collection lists it, so an empty
    // collection gives a plain rectangle and duplicate entries change nothing. For example,
    // [TOP_LEFT, BOTTOM_RIGHT] with 8.dp gives topStart 8.dp, topEnd 0.dp, bottomEnd 8.dp and
    // bottomStart 0.dp.
    var topLeft = 0.dp
    var topRight = 0.dp
    var bottomLeft = 0.dp
    var bottomRight = 0.dp
    forEach {
        when (it) {
            RectCorner.TOP_LEFT -> topLeft = radius
            RectCorner.TOP_RIGHT -> topRight = radius
            RectCorner.BOTTOM_LEFT -> bottomLeft = radius
            RectCorner.BOTTOM_RIGHT -> bottomRight = radius
            // Each also passes the same radius to its lambda and then returns it, so this one
            // chain sets all four corners to the radius.
            RectCorner.ALL_CORNERS -> topRight = radius.also { topLeft = it }.also { bottomLeft = it }.also { bottomRight = it }
            else -> Unit
        }
    }
    // Left and right map to start and end, so in right-to-left layouts the rounded corners are
    // mirrored.
    return RoundedCornerShape(
        topStart = topLeft,
        topEnd = topRight,
        bottomEnd = bottomRight,
        bottomStart = bottomLeft
    )
}
