/*
 * Renders the footer under a parking spot's details, which shows at most one full-width button: a
 * reservation button or a select-bike button. ParkingSpotDetailFooter picks which one from two
 * visibility flags. Each option composable wraps its view model in ViewModelComposable and
 * collects the model's state flows, so the button's text, icon and enabled state follow those
 * flows. Presses go to callbacks supplied by the caller, not to the view models.
 */
package bike.x.ui.main.parkingSpot

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import bike.x.shared.resources.Colors
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.viewModels.reservation.ReservationButtonViewModel
import bike.x.shared.viewModels.selectBike.SelectBikeButtonViewModel
import bike.x.ui.common.XBIconTextButton
import bike.x.ui.common.XBTextButton
import bike.x.ui.common.architecture.viewModel.ViewModelComposable
import com.splendo.kaluga.resources.Image

@Composable
fun ParkingSpotDetailFooter(
    isReservationButtonsVisible: Boolean,
    reservationButtonViewModel: ReservationButtonViewModel,
    onReservePressed: () -> Unit,
    isSelectBikeButtonVisible: Boolean,
    selectBikeButtonViewModel: SelectBikeButtonViewModel,
    onSelectPressed: () -> Unit,
) {
    Box(Modifier.padding(Dp(LayoutConstants.paddingSmall))) {
        // Reservation wins when both flags are true; when neither is true, the padded Box renders
        // nothing inside it.
        when {
            isReservationButtonsVisible ->
                OutsideParkingSpotOption(
                    reservationButtonViewModel = reservationButtonViewModel,
                    onReservePressed = onReservePressed,
                )
            isSelectBikeButtonVisible -> {
                InsideParkingSpotOption(
                    selectBikeButtonViewModel = selectBikeButtonViewModel,
                    onSelectPressed = onSelectPressed,
                )
            }
        }
    }
}

@Composable
fun InsideParkingSpotOption(
    selectBikeButtonViewModel: SelectBikeButtonViewModel,
    onSelectPressed: () -> Unit,
) {
    ViewModelComposable(selectBikeButtonViewModel, false) { viewModel ->
        val isEnabled = viewModel.isEnabled.stateFlow.collectAsState()
        val text = viewModel.titleText.stateFlow.collectAsState()
        val icon = viewModel.icon.stateFlow.collectAsState()

        // The colors are fixed to the unlock palette; only the text, icon and enabled state come
        // from the view model.
        XBIconTextButton(
            modifier = Modifier.fillMaxWidth(),
            text = text.value,
            onClick = onSelectPressed,
            enabled = isEnabled.value,
            textColor = Colors.onUnlock,
            icon = icon.value,
            iconSize = LayoutConstants.iconSizeMedium,
            backgroundColor = Colors.unlock,
        )
    }
}

@Composable
fun OutsideParkingSpotOption(
    reservationButtonViewModel: ReservationButtonViewModel,
    onReservePressed: () -> Unit,
) {
    ViewModelComposable(reservationButtonViewModel, false) { viewModel ->
        val titleText = viewModel.titleText.stateFlow.collectAsState()
        val subtitleText = viewModel.subtitleText.stateFlow.collectAsState()
        val isEnabled = viewModel.isEnabled.stateFlow.collectAsState()
        // This button has no icon and keeps the default colors; the title and subtitle come from
        // separate flows and update independently.
        XBTextButton(
            modifier = Modifier.fillMaxWidth(),
            primaryText = titleText.value,
            secondaryText = subtitleText.value,
            enabled = isEnabled.value,
            onClick = onReservePressed,
        )
    }
}
