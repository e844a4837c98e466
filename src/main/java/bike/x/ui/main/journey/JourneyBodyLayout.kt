/*
 * Builds the journey panel: it reads label and value texts and button styling from
 * JourneyContentViewModel, pairs labels with values into rows, and draws them inside a rounded
 * card. The card shows either the selected-journey rows with an action button wired back to the
 * view model, or a placeholder text. A footer text follows the card only when a bike is selected.
 * JourneyBodyLayout only forwards its arguments to JourneyBodyLayoutImpl.
 */
package bike.x.ui.main.journey

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import bike.x.shared.resources.Colors
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.viewModels.journey.JourneyContentViewModel
import bike.x.ui.common.NonElevatedRoundedCard
import bike.x.ui.main.parkingSpot.TextFooterLayout
import bike.x.util.composeThemedColor
import bike.x.util.toComposeRoundedCornerShape

@Composable
fun JourneyBodyLayout(
    viewModel: JourneyContentViewModel,
    isBikeSelected: Boolean,
    noBikeSelectedText: String,
    modifier: Modifier = Modifier,
) {
    JourneyBodyLayoutImpl(
        isBikeSelected = isBikeSelected,
        noBikeSelectedText = noBikeSelectedText,
        viewModel = viewModel,
        modifier = modifier,
    )
}

@Composable
fun JourneyBodyLayoutImpl(
    isBikeSelected: Boolean,
    noBikeSelectedText: String,
    viewModel: JourneyContentViewModel,
    modifier: Modifier = Modifier,
) {
    // These three are read as plain properties, not collected from a flow, so this composable does
    // not observe changes to them.
    val bikeName = viewModel.bikeText
    val statusLabel = viewModel.statusLabelText
    val durationLabel = viewModel.durationLabelText

    // Each collectAsState starts from the StateFlow's current value and recomposes this function
    // whenever that flow emits.
    val feeLabel by viewModel.feeLabelText.stateFlow.collectAsState()
    val bikeLabel by viewModel.bikeLabelText.stateFlow.collectAsState()
    val itemStatus by viewModel.statusText.stateFlow.collectAsState()
    val itemDuration by viewModel.durationText.stateFlow.collectAsState()
    val itemFee by viewModel.feeText.stateFlow.collectAsState()
    val buttonText by viewModel.buttonTitle.stateFlow.collectAsState()
    val buttonTextColor by viewModel.buttonTitleColor.stateFlow.collectAsState()
    val buttonColor by viewModel.buttonColor.stateFlow.collectAsState()
    val isButtonEnabled by viewModel.isButtonEnabled.stateFlow.collectAsState()
    val buttonIcon by viewModel.buttonIcon.stateFlow.collectAsState()
    val bottomText by viewModel.bottomText.stateFlow.collectAsState()

    // Row order follows this list: bike, status, duration, fee. Each pair is label first, value
    // second.
    val items = listOf(
        bikeLabel to bikeName,
        statusLabel to itemStatus,
        durationLabel to itemDuration,
        feeLabel to itemFee,
    )

    // Which corners are rounded comes from viewModel.roundedCorners, all using the medium corner
    // radius.
    NonElevatedRoundedCard(
        modifier = modifier.fillMaxWidth(),
        backgroundColor = Colors.surfaceColor.composeThemedColor(),
        shape = viewModel.roundedCorners.toComposeRoundedCornerShape(
            Dp(LayoutConstants.cornerRadiusMedium),
        ),
    ) {
        // The button state above is collected even when the placeholder is shown.
        when {
            isBikeSelected -> SelectedJourneyLayout(
                items = items,
                buttonText = buttonText,
                buttonTextColor = buttonTextColor,
                buttonColor = buttonColor,
                buttonIcon = buttonIcon,
                isButtonEnabled = isButtonEnabled,
                onButtonPressed = viewModel::onButtonPressed,
            )
            else -> NoJourneySelectedLayout(
                text = noBikeSelectedText,
            )
        }
    }
    // The footer is emitted after the card, outside it, so where it lands depends on the caller's
    // layout.
    if (isBikeSelected) {
        TextFooterLayout(bottomText)
    }
}
