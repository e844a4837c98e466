/*
 * Renders the header card of a parking spot preview, showing the spot's name, its address as a
 * link, its distance beside a location icon, an optional thumbnail and a description underneath.
 * All values arrive as preformatted strings, and the only callback, onAddressPressed, is invoked
 * when the address link is clicked. The layout nests a row inside a column: the row holds the text
 * block and the thumbnail, and the description spans the full width below them.
 */
package bike.x.ui.main.parkingSpot.preview

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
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
import bike.x.util.KalugaImageIcon
import bike.x.util.composeThemedColor

import com.splendo.kaluga.resources.Image
import com.splendo.kaluga.resources.tinted

/**
 * Holds no state of its own, so every change in what is shown comes from the caller passing new
 * arguments; a null image removes both the thumbnail and the distance's trailing padding.
 */
@Composable
fun ParkingSpotPreviewHeader(
    name: String,
    address: String,
    description: String,
    distance: String,
    image: Image?,
    onAddressPressed: () -> Unit
) {
    NonElevatedRoundedCard(
        modifier = Modifier
            .padding(bottom = LayoutConstants.paddingSmall.dp),
        backgroundColor = Colors.surfaceColor.composeThemedColor(),
        content = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier.padding(LayoutConstants.paddingLarge.dp)
            ) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Weight 1f gives the text block whatever width the thumbnail leaves over, so
                    // the fixed-size thumbnail is never squeezed by a long name or address.
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                        modifier = Modifier.weight(1f)
                    ) {
                        XBHeadingText(text = name)
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top,
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            // Weight with fill set to false lets the address shrink when it is
                            // long but not stretch when it is short, which keeps the distance
                            // placed right after it and still visible.
                            XBLinkText(
                                text = address,
                                onClick = onAddressPressed,
                                style = TextStyles.underLinedTextOnBackground4Large,
                                modifier = Modifier
                                    .padding(end = LayoutConstants.paddingLarge.dp)
                                    .weight(1f, false)
                            )
                            // The trailing padding is applied only when a thumbnail follows, so
                            // the distance keeps a gap from the image but sits flush with the
                            // card's inner padding otherwise.
                            XBIconText(
                                text = distance,
                                textStyle = TextStyles.textOnBackground4Large,
                                iconColor = Colors.onBackground4,
                                icon = Images.location,
                                iconSize = LayoutConstants.iconSizeMedium,
                                iconSpacing = LayoutConstants.paddingSmall.dp,
                                modifier = Modifier
                                    .padding(end = if (image != null) LayoutConstants.paddingLarge.dp else 0.dp)
                            )
                        }
                    }
                    // When image is null the whole Box is skipped, and the text column then takes
                    // the row's full width.
                    image?.let {
                        Box(
                            contentAlignment = Alignment.TopStart
                        ) {
                            // Both sides are sized from thumbnailSize.width, so the thumbnail is
                            // always a square with rounded corners, whatever its height value is.
                            KalugaImageIcon(
                                image = it,
                                modifier = Modifier
                                    .size(LayoutConstants.thumbnailSize.width.dp)
                                    .clip(RoundedCornerShape(LayoutConstants.thumbnailCornerRadius.dp))
                            )
                            // Declared after the thumbnail inside the Box, so the magnifier,
                            // tinted with onPrimary, is drawn on top of it and centred.
                            KalugaImage(
                                image = Images.magnifier.tinted(Colors.onPrimary),
                                modifier = Modifier
                                    .size(LayoutConstants.thumbnailIconSize.width.dp)
                                    .align(Alignment.Center)
                            )
                        }
                    }
                }
                // Placed outside the row, so the description runs under both the text block and
                // the thumbnail.
                XBText(
                    text = description,
                    style = TextStyles.textOnBackground3Large,
                    modifier = Modifier.padding(top = LayoutConstants.paddingMedium.dp)
                )
            }
        }
    )
}
