/*
 * Plays a Lottie animation from a raw resource in an endless loop and tints all of its layers with
 * one color. The composition loads asynchronously, the color filter is applied through dynamic
 * properties, and the result is drawn cropped into a box sized from a layout constant.
 */
package bike.x.ui.animation

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import bike.x.shared.resources.LayoutConstants
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.SimpleColorFilter
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.rememberLottieComposition
import com.airbnb.lottie.compose.rememberLottieDynamicProperties
import com.airbnb.lottie.compose.rememberLottieDynamicProperty

@Composable
fun LockInstructionsAnimation(resource: Int, color: Int) {
    // The composition stays null until loading finishes, and LottieAnimation draws nothing until
    // then.
    val composition by rememberLottieComposition(LottieCompositionSpec.RawRes(resource))
    val colorFilter = SimpleColorFilter(color)
    // The "**" key path matches every layer, so the whole animation takes the given color.
    val dynamicProperties =
        rememberLottieDynamicProperties(
            rememberLottieDynamicProperty(
                property = LottieProperty.COLOR_FILTER,
                value = colorFilter,
                keyPath = arrayOf("**"),
            ),
        )

    // Crop fills the box and cuts off any part of the animation that overflows it.
    LottieAnimation(
        composition = composition,
        modifier = Modifier
            .fillMaxWidth()
            .height(LayoutConstants.lockBikeImageHeight.dp)
            .width(LayoutConstants.lockBikeImageHeight.dp),
        restartOnPlay = true,
        // Loop the animation indefinitely
        iterations = Int.MAX_VALUE,
        dynamicProperties = dynamicProperties,
        contentScale = ContentScale.Crop,
    )
}
