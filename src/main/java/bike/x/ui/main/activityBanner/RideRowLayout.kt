/*
 * Shows one ongoing ride in the activity banner by passing a journey view model's state flows into
 * the shared banner row layout. Each flow is collected as Compose state inside
 * ViewModelComposable, so any emission recomposes the row, and the view model is resumed and
 * paused with the screen's lifecycle. The lock counts become up to three icon-and-count chips in
 * the row's state slot. A tap hands the view model itself back through onSelected.
 */
package bike.x.ui.main.activityBanner

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import bike.x.shared.resources.Colors
import bike.x.shared.resources.Images
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.resources.TextStyles
import bike.x.shared.viewModels.home.ActivityBannerJourneyViewModel
import bike.x.ui.common.XBIconText
import bike.x.ui.common.architecture.viewModel.ViewModelComposable

@Composable
internal fun RideRowLayout(
    journeyViewModel: ActivityBannerJourneyViewModel
) {
    // showLoading is false, so the row is drawn at once from the flows' current values instead of
    // waiting behind a spinner for the first resume.
    ViewModelComposable(journeyViewModel, false) { viewModel ->
        val titleLabelText = viewModel.titleLabelText.stateFlow.collectAsState()
        // Both fee texts are used as the view model formats them; this composable does no
        // arithmetic on fees.
        val feeLabelText = viewModel.feeLabelText.stateFlow.collectAsState()
        val totalFeeLabelText = viewModel.totalFeeLabelText.stateFlow.collectAsState()
        // Each lock group is shown only while its own flag is true, always in the order opened,
        // closed, pending. With all three false the state slot stays empty.
        val isOpenedLocksVisible = viewModel.isOpenedLocksVisible.stateFlow.collectAsState()
        // Count texts are collected even while their chip is hidden, so when a visibility flag
        // turns true the chip shows the latest count straight away.
        val openedLocksCountText = viewModel.openedLocksCountText.stateFlow.collectAsState()
        val isClosedLocksVisible = viewModel.isClosedLocksVisible.stateFlow.collectAsState()
        val closedLocksCountText = viewModel.closedLocksCountText.stateFlow.collectAsState()
        // Pending locks reuse the locked icon and closed-lock text style, so only the
        // onBackground4 colour sets them apart from closed locks.
        val isPendingLocksVisible = viewModel.isPendingLocksVisible.stateFlow.collectAsState()
        val pendingLocksCountText = viewModel.pendingLocksCountText.stateFlow.collectAsState()

        // isSelected is passed to the row as it is. The tap handler calls onSelected with
        // journeyViewModel, the same instance ViewModelComposable hands in as viewModel, so the
        // handler receives the view model of the row that was tapped.
        val isSelected = viewModel.isSelected.stateFlow.collectAsState()

        // The shared row layout is reused here: the ride's current fee fills the slot reservations
        // use for expiry text, and the total fee fills the fee slot.
        ActivityBannerRowLayout(
            titleLabelText = titleLabelText.value,
            expiresInLabelText = feeLabelText.value,
            stateText = {
                if (isOpenedLocksVisible.value) XBIconText(
                    modifier = Modifier.padding(end = LayoutConstants.paddingMedium.dp),
                    text = openedLocksCountText.value,
                    textStyle = TextStyles.textOnUnLockMedium.copy(color = Colors.unlock),
                    icon = Images.unlocked,
                    iconSize = LayoutConstants.iconSizeSmall,
                    iconColor = Colors.unlock,
                    0.dp
                )

                if (isClosedLocksVisible.value) XBIconText(
                    modifier = Modifier.padding(end = LayoutConstants.paddingMedium.dp),
                    text = closedLocksCountText.value,
                    textStyle = TextStyles.textOnPauseMedium.copy(color = Colors.pause),
                    icon = Images.locked,
                    iconSize = LayoutConstants.iconSizeSmall,
                    iconColor = Colors.pause,
                    0.dp
                )

                if (isPendingLocksVisible.value) XBIconText(
                    modifier = Modifier.padding(end = LayoutConstants.paddingMedium.dp),
                    text = pendingLocksCountText.value,
                    textStyle = TextStyles.textOnPauseMedium.copy(color = Colors.onBackground4),
                    icon = Images.locked,
                    iconSize = LayoutConstants.iconSizeSmall,
                    iconColor = Colors.onBackground4,
                    0.dp
                )
            },
            feeLabelText = totalFeeLabelText.value,
            isSelected = isSelected.value,
            onSelected = { journeyViewModel.onSelected(journeyViewModel) }
        )
    }
}
