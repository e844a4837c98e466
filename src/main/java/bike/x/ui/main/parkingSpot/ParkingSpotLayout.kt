/*
 * Renders a parking spot card in Compose from state flows exposed by ParkingSpotViewModel.
 * ParkingSpotLayout wires back-press handling and an optional payment setup layout, then hands off
 * to ParkingSpotLayoutImpl. That function collects the view model's label and visibility flows and
 * chooses one of four bodies: the multi-reservation view, bike selection, a preview with
 * reservation rows, or the default detail view. The preview and detail bodies build reservation
 * and select-bike button view models keyed on the parking spot id. They pass these to
 * ParkingSpotDetailFooter along with the view model's press callbacks, and TextFooterLayout draws
 * the centered bottom text.
 */
package bike.x.ui.main.parkingSpot

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import bike.x.shared.resources.Colors
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.resources.TextAlign
import bike.x.shared.resources.TextStyle
import bike.x.shared.resources.TextStyles
import bike.x.shared.viewModels.parkingSpot.ParkingSpotViewModel
import bike.x.shared.viewModels.reservation.ReservationButtonViewModel
import bike.x.shared.viewModels.selectBike.SelectBikeButtonViewModel
import bike.x.ui.common.BackHandler
import bike.x.ui.common.NonElevatedRoundedCard
import bike.x.ui.common.RoundedCard
import bike.x.ui.common.XBText
import bike.x.ui.main.parkingSpot.preview.ParkingSpotPreview
import bike.x.ui.main.parkingSpot.selectBike.SelectBikeLayout
import bike.x.ui.payment.SetupPaymentLayout
import bike.x.util.composeThemedColor

/**
 * Outer entry point that adds back handling and the payment setup layout around the card drawn by
 * ParkingSpotLayoutImpl.
 */
@ExperimentalComposeUiApi
@Composable
fun ParkingSpotLayout(
    viewModel: ParkingSpotViewModel,
    modifier: Modifier = Modifier
) {
    // The view model supplies both the condition and the callback, so whether a back press is
    // handled here is decided by the view model's state.
    BackHandler(viewModel.shouldHandleBackPress, viewModel::onBackPressed)

    // Collecting as state makes this layout recompose whenever the flag flips.
    val setupPaymentVisible = viewModel.isSetupPaymentVisible.stateFlow.collectAsState()
    if (setupPaymentVisible.value) {
        // Composed in addition to the card, not in place of it, because ParkingSpotLayoutImpl
        // below runs whatever this flag holds.
        SetupPaymentLayout(viewModel.navigator)
    }

    ParkingSpotLayoutImpl(
        viewModel = viewModel,
        modifier = modifier
    )
}

/**
 * The card itself, without the back handling and payment layout added by ParkingSpotLayout.
 */
@ExperimentalComposeUiApi
@Composable
fun ParkingSpotLayoutImpl(
    viewModel: ParkingSpotViewModel,
    modifier: Modifier = Modifier
) {
    // Each collectAsState subscribes to one flow and triggers recomposition on change; the values
    // are read through .value only inside the branch that needs them.
    val nameLabelText = viewModel.nameLabelText.stateFlow.collectAsState()
    val addressLabelText = viewModel.addressLabelText.stateFlow.collectAsState()
    val distanceLabelText = viewModel.distanceLabelText.stateFlow.collectAsState()
    val descriptionLabelText = viewModel.descriptionLabelText.stateFlow.collectAsState()
    val reservationsTitle = viewModel.reservationsTitle.stateFlow.collectAsState()
    val bottomLabelText = viewModel.bottomLabelText.stateFlow.collectAsState()
    val isReservationButtonVisible = viewModel.isReservationButtonVisible.stateFlow.collectAsState()
    val isSelectBikeButtonVisible = viewModel.isSelectBikeButtonVisible.stateFlow.collectAsState()
    val activeReservations = viewModel.activeReservations.stateFlow.collectAsState()
    val isReservationRowsViewVisible = viewModel.isReservationRowsViewVisible.stateFlow.collectAsState()
    val isSelectBikeViewVisible = viewModel.isSelectBikeViewVisible.stateFlow.collectAsState()
    val isMultiReservationViewVisible = viewModel.isMultiReservationViewVisible.stateFlow.collectAsState()
    // Read as a plain property rather than collected from a flow like the values above.
    val thumbnail = viewModel.thumbnail

    RoundedCard(
        modifier = modifier
    ) {
        Column(
            modifier = Modifier.fillMaxWidth()
        ) {

            // The order of these checks sets priority when several flags are true. For example, if
            // both isSelectBikeViewVisible and isReservationRowsViewVisible are true, only
            // SelectBikeLayout is shown. The detail view appears only when all three flags are
            // false.
            if (isMultiReservationViewVisible.value) {
                ParkingSpotMultiReservationLayout(
                    parkingSpotId = viewModel.parkingSpotId,
                    navigator = viewModel.navigator
                )
            } else if (isSelectBikeViewVisible.value) {
                SelectBikeLayout(
                    parkingSpotId = viewModel.parkingSpotId,
                    navigator = viewModel.navigator
                )
            } else if (isReservationRowsViewVisible.value) {
                Column(
                    verticalArrangement = Arrangement.Center
                ) {
                    // The distance label is nullable, so a null distance is shown as an empty
                    // string here and in the detail branch.
                    ParkingSpotPreview(
                        name = nameLabelText.value,
                        address = addressLabelText.value,
                        distance = distanceLabelText.value ?: "",
                        onAddressPressed = viewModel::onAddressLabelPressed,
                        description = descriptionLabelText.value,
                        thumbnail = thumbnail,
                        reservationsTitle = reservationsTitle.value,
                        activeReservations = activeReservations.value,
                        footer = {
                            val reservationButtonViewModel = remember(viewModel.parkingSpotId) {
                                // remember keyed on parkingSpotId keeps the same instance across
                                // recompositions and creates a new one only when the id changes.
                                ReservationButtonViewModel(viewModel.parkingSpotId)
                            }
                            val selectBikeButtonViewModel = remember(viewModel.parkingSpotId) {
                                SelectBikeButtonViewModel(viewModel.parkingSpotId)
                            }

                            ParkingSpotDetailFooter(
                                isReservationButtonsVisible = isReservationButtonVisible.value,
                                reservationButtonViewModel = reservationButtonViewModel,
                                onReservePressed = viewModel::onReserveBikePressed,
                                isSelectBikeButtonVisible = isSelectBikeButtonVisible.value,
                                selectBikeButtonViewModel = selectBikeButtonViewModel,
                                onSelectPressed = viewModel::onSelectBikePressed
                            )
                        }
                    )

                    // In this branch the bottom text appears only if at least one button is
                    // visible, whereas the default branch always shows it.
                    if (isReservationButtonVisible.value || isSelectBikeButtonVisible.value) {
                        TextFooterLayout(bottomLabelText.value)
                    }
                }
            } else {
                // Parking spot
                ParkingSpotDetailLayout(
                    name = nameLabelText.value,
                    address = addressLabelText.value,
                    onAddressLabelPressed = viewModel::onAddressLabelPressed,
                    distance = distanceLabelText.value ?: "",
                    description = descriptionLabelText.value,
                    image = thumbnail
                )

                NonElevatedRoundedCard(
                    modifier = Modifier.padding(
                        start = LayoutConstants.paddingSmall.dp,
                        end = LayoutConstants.paddingSmall.dp
                    ),
                    backgroundColor = Colors.surfaceColor.composeThemedColor()
                ) {
                    // These remember calls sit at a different place in the composition than the
                    // ones in the preview footer. Switching between the two branches therefore
                    // drops the old instances and creates fresh ones, even for the same parking
                    // spot id.
                    val reservationButtonViewModel = remember(viewModel.parkingSpotId) {
                        ReservationButtonViewModel(viewModel.parkingSpotId)
                    }
                    val selectBikeButtonViewModel = remember(viewModel.parkingSpotId) {
                        SelectBikeButtonViewModel(viewModel.parkingSpotId)
                    }
                    // An inner full-width card with the same surface color as the padded outer
                    // card, so the footer fills the padded area.
                    NonElevatedRoundedCard(
                        modifier = Modifier.fillMaxWidth(),
                        backgroundColor = Colors.surfaceColor.composeThemedColor()
                    ) {
                        ParkingSpotDetailFooter(
                            isReservationButtonsVisible = isReservationButtonVisible.value,
                            reservationButtonViewModel = reservationButtonViewModel,
                            onReservePressed = viewModel::onReserveBikePressed,
                            isSelectBikeButtonVisible = isSelectBikeButtonVisible.value,
                            selectBikeButtonViewModel = selectBikeButtonViewModel,
                            onSelectPressed = viewModel::onSelectBikePressed
                        )
                    }
                }

                // Shown unconditionally, even when neither button is visible.
                TextFooterLayout(bottomLabelText.value)
            }
        }

    }
}

/**
 * Defaults to the small on-background text style when the caller passes none.
 */
@Composable
fun TextFooterLayout(
    text: String,
    textStyle: TextStyle = TextStyles.textOnBackground3Small
) {
    // A fixed 60dp height keeps the footer the same size whatever the text length, and large
    // horizontal padding keeps text off the card edges.
    Box(
        modifier = Modifier
            .height(60.dp)
            .fillMaxWidth()
            .padding(horizontal = LayoutConstants.paddingLarge.dp),
    ) {
        // Alignment.Center centers the text block in the box, and textAlign centers lines within
        // it. The style is copied with only textAlign overridden, so the caller's style object is
        // left unchanged.
        XBText(
            text = text,
            modifier = Modifier.align(Alignment.Center),
            style = textStyle.copy(textAlign = TextAlign.CENTER),
        )
    }
}
