/*
 * Provides Material card composables with shared rounded-corner and background-tap defaults. Each
 * card wraps the caller's modifier with clickableNoRipple bound to the background handler, then
 * renders the content inside a Card. The two cards differ only in default colour, default corner
 * radius and elevation.
 */
package bike.x.ui.common

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import bike.x.shared.resources.Colors
import bike.x.shared.resources.LayoutConstants
import bike.x.util.clickableNoRipple
import bike.x.util.composeThemedColor

/**
 * Takes a single radius and applies it to all four corners.
 */
fun roundedCornerShape(radius: Dp): Shape = RoundedCornerShape(radius)

/**
 * Elevated card with the theme background colour, the large corner radius and 1 dp elevation by
 * default; callers can override each of these.
 */
@Composable
fun RoundedCard(
    modifier: Modifier = Modifier,
    backgroundColor: Color = composeThemedColor(Colors.backgroundColor),
    shape: Shape = roundedCornerShape(LayoutConstants.cornerRadiusLarge.dp),
    elevation: Dp = 1.dp,
    onBackgroundPressed: () -> Unit = {},
    content: @Composable () -> Unit,
) {
    // The click handler is remembered so the modifier stays stable across recompositions
    val cardModifier = modifier
        .clickableNoRipple(remember(onBackgroundPressed) { { onBackgroundPressed() } })
    Card(
        modifier = cardModifier,
        shape = shape,
        backgroundColor = backgroundColor,
        elevation = elevation,
    ) {
        content()
    }
}

/**
 * Like RoundedCard, but with the surface colour and the medium radius, and with elevation fixed at
 * 0 dp so callers cannot change it.
 */
@Composable
fun NonElevatedRoundedCard(
    modifier: Modifier = Modifier,
    backgroundColor: Color = composeThemedColor(Colors.surfaceColor),
    shape: Shape = roundedCornerShape(LayoutConstants.cornerRadiusMedium.dp),
    onBackgroundPressed: () -> Unit = {},
    content: @Composable () -> Unit,
) {
    // The click handler is remembered so the modifier stays stable across recompositions
    val cardModifier = modifier
        .clickableNoRipple(remember(onBackgroundPressed) { { onBackgroundPressed() } })
    Card(
        modifier = cardModifier,
        shape = shape,
        backgroundColor = backgroundColor,
        elevation = 0.dp,
    ) {
        content()
    }
}

/**
 * Passes only text content, so every other RoundedCard parameter takes its default value.
 */
@Preview
@Composable
fun AuthenticationRoundedCardPreview() {
    RoundedCard(
        content = { Text("Composable Rounded Card") }
    )
}
