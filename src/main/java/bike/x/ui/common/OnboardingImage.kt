/*
 * Draws a fixed-size onboarding illustration by stacking several image layers in one clipped box.
 */
package bike.x.ui.common

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.unit.dp
import bike.x.util.KalugaImage
import com.splendo.kaluga.resources.Image

@Composable
fun OnboardingImage(imageLayers: List<Image>, modifier: Modifier = Modifier) {
    // Padding comes before width and height, so the 230 by 164 dp image area sits between
    // Dimens.big() spacing above and below, and the clip trims layers that draw past that area.
    Box(
        modifier = modifier.padding(
            vertical = Dimens.big(),
        )
            .width(230.dp)
            .height(164.dp)
            .clip(RectangleShape),
        contentAlignment = Alignment.TopStart,
    ) {
        // Each layer fills the same area, drawn in list order with later layers on top; an empty
        // list leaves only the padded blank box.
        imageLayers.forEach {
            KalugaImage(
                modifier = Modifier.fillMaxSize(),
                image = it,
            )
        }
    }
}
