/*
 * Draws one selectable banner row as a rounded card, with the title and caller-supplied state
 * content on the left and the expiry and fee labels on the right. Being selected only changes the
 * background color. Tapping anywhere on the card calls onSelected, and the caller decides whether
 * isSelected then changes.
 */
package bike.x.ui.main.activityBanner

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import bike.x.shared.resources.Colors
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.resources.TextStyles
import bike.x.ui.common.NonElevatedRoundedCard
import bike.x.ui.common.XBText
import bike.x.util.composeThemedColor

@Composable
fun ActivityBannerRowLayout(
    titleLabelText: String,
    expiresInLabelText: String,
    stateText: @Composable () -> Unit,
    feeLabelText: String,
    isSelected: Boolean,
    onSelected: () -> Unit
) {
    // Selected rows use the surface color and unselected rows the background color, so this choice
    // is the only visual sign of selection.
    val backgroundColorProvider = if (isSelected) { Colors.surfaceColor } else { Colors.backgroundColor }
    val backgroundColor = backgroundColorProvider.composeThemedColor()

    NonElevatedRoundedCard(
        backgroundColor = backgroundColor,
        onBackgroundPressed = onSelected
    ) {
        Row(
            modifier = Modifier.padding(horizontal = LayoutConstants.paddingMedium.dp,
                vertical = LayoutConstants.paddingSmallMedium.dp),
            horizontalArrangement =  Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // weight(1f) gives this column all the width left after the right column is measured,
            // which pushes the expiry and fee labels to the trailing edge.
            Column (
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                XBText(titleLabelText, style = TextStyles.textOnBackground2Medium)
                Row(
                    horizontalArrangement =  Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // stateText is a composable slot, so the caller can place several differently
                    // styled pieces side by side inside this Row.
                    stateText()
                }
            }
            Column (
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.End
            ) {
                XBText(expiresInLabelText, style = TextStyles.textOnBackground4Small)
                XBText(feeLabelText, style = TextStyles.textOnBackground2Medium)
            }
        }
    }
}
