/*
 * Builds the bike selection card for one parking spot. It wraps a FocusRequester in a
 * ComposeFocusHandler and reads the keyboard and alert builders from composition locals. It passes
 * these, with the spot id and navigator, into a SelectBikeViewModel. Inside ViewModelComposable,
 * the view model's state flows are collected as Compose state and handed to SelectBikeRoundedCard,
 * so the card's texts and flags redraw whenever a flow emits. Close and select presses go straight
 * back to view model methods.
 */
package bike.x.ui.main.parkingSpot.selectBike

import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester

import bike.x.shared.navigation.ParkingSpotRoutingNavigator
import bike.x.shared.viewModels.selectBike.SelectBikeViewModel
import bike.x.ui.common.RoundedCard
import bike.x.ui.common.architecture.viewModel.ViewModelComposable
import bike.x.util.LocalAlertBuilder
import bike.x.util.LocalKeyboardBuilder

import com.splendo.kaluga.keyboard.ComposeFocusHandler

@ExperimentalComposeUiApi
@Composable
fun SelectBikeLayout(parkingSpotId: String, navigator: ParkingSpotRoutingNavigator) {
    // The requester is attached to the bike number field of the card below.
    val focusRequester = remember { FocusRequester() }
    // The handler is not remembered, so each recomposition makes a new one. The view model only
    // receives the handler that existed when its remember keys last changed.
    val handler = ComposeFocusHandler(focusRequester)
    // The !! throws a NullPointerException when no keyboard builder is provided above this
    // composable, so a caller must supply it, and the alert builder below, through their
    // composition locals.
    val keyboardBuilder = LocalKeyboardBuilder.current!!
    val alertBuilder = LocalAlertBuilder.current!!
    // Remembered for this spot and navigator, so recompositions keep the view model.
    ViewModelComposable(
        remember(parkingSpotId, navigator) {
            SelectBikeViewModel(
                parkingSpotId,
                handler,
                navigator,
                keyboardBuilder,
                alertBuilder,
            )
        },
        false
    ) { viewModel ->
        val isBikeUnavailable by viewModel.isSelectionUnavailable.stateFlow.collectAsState()
        val isBikeAvailable by viewModel.isSelectionAvailable.stateFlow.collectAsState()
        val isSelectionPending by viewModel.isSelectionPending.stateFlow.collectAsState()
        val notesTextState by viewModel.notesText.stateFlow.collectAsState()
        val bikeTypeTextState by viewModel.bikeTypeText.stateFlow.collectAsState()
        val startPriceTextState by viewModel.startPriceText.stateFlow.collectAsState()
        val startTextState by viewModel.startText.stateFlow.collectAsState()
        val intervalPriceTextState by viewModel.intervalPriceText.stateFlow.collectAsState()
        val intervalTextState by viewModel.intervalText.stateFlow.collectAsState()
        val dayPriceTextState by viewModel.dayPriceText.stateFlow.collectAsState()
        val dayTextState by viewModel.dayText.stateFlow.collectAsState()
        val bottomTextState by viewModel.bottomText.stateFlow.collectAsState()
        val requiresPaymentInfoState by viewModel.requiresPaymentInfo.stateFlow.collectAsState()

        // The vertical scroll lets the card's content move when it is taller than the space the
        // card is given.
        RoundedCard(modifier = Modifier.verticalScroll(rememberScrollState())) {
            // The title, not available text, button title and bike number are passed straight from
            // the view model rather than collected here, unlike the other texts. The same
            // focusRequester given to the handler goes to the card, which links the handler to the
            // bike number field.
            SelectBikeRoundedCard(
                onCrossPressed = viewModel::onClosePressed,
                titleText = viewModel.titleText,
                bottomText = bottomTextState,
                bikeNotAvailableText = viewModel.notAvailableText,
                bikeTypeText = bikeTypeTextState,
                notesText = notesTextState,
                startPriceText = startPriceTextState,
                startText = startTextState,
                intervalPriceText = intervalPriceTextState,
                intervalText = intervalTextState,
                dayPriceText = dayPriceTextState,
                dayText = dayTextState,
                isSelectionAvailable = isBikeAvailable,
                isSelectionUnavailable = isBikeUnavailable,
                isSelectionPending = isSelectionPending,
                requiresPaymentInfo = requiresPaymentInfoState,
                buttonTitle = viewModel.buttonTitle,
                onSelectBikePressed = viewModel::onSelectAndUnlockPressed,
                bikeNumberText = viewModel.bikeNumber,
                focusRequester = focusRequester
            )
        }
    }
}
