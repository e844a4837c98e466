/*
 * Draws the select-bike card header: a title centered in a full-width box, with a close button
 * pinned to the top-end corner.
 */
package bike.x.ui.main.parkingSpot.selectBike

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

import bike.x.shared.resources.Colors
import bike.x.shared.resources.Images
import bike.x.shared.resources.LayoutConstants
import bike.x.ui.common.XBIconButton
import bike.x.ui.common.XBTitleText

import com.splendo.kaluga.resources.tinted

@Composable
fun SelectBikeRoundedCardHeader(onCrossPressed: () -> Unit, text: String) {
    // Box stacks its children, so each child's own align overrides the TopStart default.
    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        // Top padding shifts the centered title down from the box's top edge.
        XBTitleText(
            text,
            Modifier.align(Alignment.Center).padding(
                top = Dp(LayoutConstants.paddingMediumLarge)
            )
        )
        // The close icon is tinted with onBackground, and tapping it calls onCrossPressed.
        XBIconButton(
            Images.close.tinted(
                Colors.onBackground
            ), Modifier.align(Alignment.TopEnd), onCrossPressed
        )
    }
}
