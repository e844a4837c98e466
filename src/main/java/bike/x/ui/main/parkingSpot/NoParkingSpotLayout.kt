/*
 * Draws an info card with a tinted info icon beside a centred line of text, which the bottom
 * banner shows when its toast flag is set. The caller's modifier applies only to the outer card,
 * while the inner row and its children each start from a fresh modifier.
 */
package bike.x.ui.main.parkingSpot

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import bike.x.shared.resources.Colors
import bike.x.shared.resources.Images
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.resources.TextAlign
import bike.x.shared.resources.TextStyles
import bike.x.ui.common.RoundedCard
import bike.x.ui.common.XBText
import bike.x.util.KalugaImageIcon
import bike.x.util.composeThemedColor

@Composable
fun NoParkingSpotLayout(toastLabelText: String, modifier: Modifier = Modifier) {
    RoundedCard(modifier = modifier.fillMaxWidth()) {

        // The row fills the card's width and paints the themed background color behind both the
        // icon and the text.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(composeThemedColor(Colors.backgroundColor)),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The row aligns its children to the top, but the icon overrides this to sit
            // vertically centred against the text's height.
            KalugaImageIcon(
                modifier = Modifier
                    .padding(start = LayoutConstants.paddingHuge.dp)
                    .size(LayoutConstants.iconSizeLarge.width.dp, LayoutConstants.iconSizeLarge.height.dp)
                    .align(Alignment.CenterVertically),
                image = Images.info,
                tint = composeThemedColor(Colors.onBackground2Color)
            )
            XBText(
                toastLabelText,
                modifier = Modifier
                    .padding(end = LayoutConstants.paddingHuge.dp)
                    .padding(start = LayoutConstants.paddingLarge.dp)
                    .padding(vertical = LayoutConstants.paddingMedium.dp),
                style = TextStyles.textOnBackground2Medium.copy(textAlign = TextAlign.CENTER)
            )
        }
    }
}
