/*
 * Renders a parking spot's details as a full-width rounded card: an optional banner image on top,
 * then a padded block with the name, a tappable address beside a distance with a location icon,
 * and a description underneath. All text arrives already formatted from the caller, and the
 * composable holds no state of its own; the only interaction is passing address taps to the
 * supplied callback.
 */
package bike.x.ui.main.parkingSpot

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import bike.x.shared.resources.Colors
import bike.x.shared.resources.Images
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.resources.TextStyles
import bike.x.ui.common.NonElevatedRoundedCard
import bike.x.ui.common.XBHeadingText
import bike.x.ui.common.XBIconText
import bike.x.ui.common.XBLinkText
import bike.x.ui.common.XBText
import bike.x.util.KalugaImage
import bike.x.util.composeThemedColor
import com.splendo.kaluga.resources.Image

/**
 * Stateless, so the caller must supply new arguments to change what is shown; the distance is
 * displayed exactly as passed, with no unit handling here.
 */
@Composable
fun ParkingSpotDetailLayout(
    name: String,
    address: String,
    onAddressLabelPressed: () -> Unit,
    distance: String,
    description: String,
    image: Image?,
) {
    // The card fills the available width minus small padding on every side and takes its
    // background from the themed surface color.
    NonElevatedRoundedCard(modifier = Modifier
        .fillMaxWidth()
        .padding(LayoutConstants.paddingSmall.dp), composeThemedColor(Colors.surfaceColor)) {
        Column(
            modifier = Modifier, verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // When image is null no banner is drawn and the padded text block becomes the first
            // child of the card.
            image?.let { bannerImage ->
                KalugaImage(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(LayoutConstants.parkingSpotBannerHeight.dp), image = bannerImage
                )
            }
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(LayoutConstants.paddingLarge.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    XBHeadingText(name)
                    // Because the whole row is clickable, a tap on the distance or the gap also
                    // triggers onAddressLabelPressed, not just a tap on the address text.
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = LayoutConstants.paddingSmall.dp)
                            .clickable(onClick = onAddressLabelPressed)
                    ) {
                        // Weight 1 with fill = false lets a long address take only the width the
                        // distance leaves over, and a short one keeps its natural width, so the
                        // distance stays beside it.
                        XBLinkText(
                            address, onAddressLabelPressed,
                            modifier = Modifier
                                .padding(end = LayoutConstants.paddingMedium.dp)
                                .weight(weight = 1f, fill = false), style = TextStyles.underLinedTextOnBackground4Large
                        )
                        XBIconText(
                            text = distance,
                            icon = Images.location,
                            iconSize = LayoutConstants.iconSizeMedium,
                            iconColor = Colors.onBackground4,
                            iconSpacing = LayoutConstants.paddingSmall.dp,
                            textStyle = TextStyles.textOnBackground4Medium,
                        )
                    }
                }
                // Large top padding separates the description from the name and address group
                // above it.
                XBText(
                    description,
                    modifier = Modifier.padding(top = LayoutConstants.paddingLarge.dp),
                    style = TextStyles.textOnBackground3Large,
                )
            }
        }
    }
}
