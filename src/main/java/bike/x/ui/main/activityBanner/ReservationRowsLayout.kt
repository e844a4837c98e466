/*
 * Renders one selectable banner row per reservation view model, collecting each model's label and
 * selection flows as Compose state so that newly emitted values recompose that row.
 */
package bike.x.ui.main.activityBanner

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import bike.x.shared.resources.TextStyles
import bike.x.shared.viewModels.home.ActivityBannerReservationViewModel
import bike.x.ui.common.XBText

@Composable
internal fun ReservationRowsLayout(
    viewModels: List<ActivityBannerReservationViewModel>
) {
    // Rows follow the list order, and an empty list draws nothing.
    viewModels.forEach { viewModel ->

        val titleLabelText = viewModel.titleLabelText.stateFlow.collectAsState()
        val nameLabelText = viewModel.nameLabelText.stateFlow.collectAsState()
        val expiresInLabelText = viewModel.expiresInLabelText
        val timeLabelText = viewModel.timeLabelText.stateFlow.collectAsState()

        val isSelected = viewModel.isSelected.stateFlow.collectAsState()

        // Null name or time labels show as empty strings, and a tap hands the row's own view model
        // to its onSelected.
        ActivityBannerRowLayout(
            titleLabelText = titleLabelText.value,
            expiresInLabelText = expiresInLabelText,
            stateText = {
                XBText(
                    nameLabelText.value ?: "",
                    style = TextStyles.textOnBackground3Medium
                )
            },
            feeLabelText = timeLabelText.value ?: "",
            isSelected = isSelected.value,
            onSelected = { viewModel.onSelected(viewModel) }
        )
    }
}
