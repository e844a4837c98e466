/*
 * Stacks journey detail rows above one full-width action button. The caller supplies the text and
 * color values, the enabled flag and the click handler. Whether buttonIcon is present decides
 * which of two button composables is drawn, and both get the same modifier and colors.
 */
package bike.x.ui.main.journey

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import bike.x.shared.resources.LayoutConstants
import bike.x.ui.common.XBIconTextButton
import bike.x.ui.common.XBTextButton
import com.splendo.kaluga.resources.Image

@Composable
fun SelectedJourneyLayout(
    items: List<Pair<String, String>>,
    buttonText: String,
    buttonTextColor: Int,
    buttonColor: Int,
    buttonIcon: Image?,
    isButtonEnabled: Boolean,
    onButtonPressed: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // LayoutConstants.journeyContentSpacing holds raw numbers that are converted with .dp
        // here, so the details get separate horizontal and vertical insets from the button below.
        JourneyDetailLayout(
            items = items,
            modifier = Modifier.fillMaxWidth().padding(
                horizontal = LayoutConstants.journeyContentSpacing.horizontal.dp,
                vertical = LayoutConstants.journeyContentSpacing.vertical.dp
            )
        )
        // Built once so both button branches share the same full width and small padding on all
        // sides.
        val modifier = Modifier.fillMaxWidth().padding(
            all = LayoutConstants.paddingSmall.dp
        )
        // A null icon gives a plain text button. A non-null icon gives an icon button whose icon
        // is tinted with buttonTextColor and sized by LayoutConstants.iconSizeMedium. Both
        // branches pass buttonColor as the disabled background too, so isButtonEnabled does not
        // change the background color.
        if (buttonIcon != null) {
            XBIconTextButton(
                modifier = modifier,
                text = buttonText,
                onClick = onButtonPressed,
                enabled = isButtonEnabled,
                textColor = buttonTextColor,
                icon = buttonIcon,
                iconSize = LayoutConstants.iconSizeMedium,
                iconColor = buttonTextColor,
                backgroundColor = buttonColor,
                disabledBackgroundColor = buttonColor
            )
        } else {
            XBTextButton(
                modifier = modifier,
                primaryText = buttonText,
                enabled = isButtonEnabled,
                onClick = onButtonPressed,
                textColor = buttonTextColor,
                backgroundColor = buttonColor,
                disabledBackgroundColor = buttonColor
            )
        }
    }
}
