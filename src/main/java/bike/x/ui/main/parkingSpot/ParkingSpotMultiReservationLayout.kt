/*
 * Builds a Compose card for reserving bikes of several types at one parking spot.
 * ParkingSpotMultiReservationLayout creates a MultiReservationViewModel, collects its flows for
 * the button title, the bike types and the reserve-enabled state, and draws one
 * ReserveBikeRowLayout per bike type. Each row builds its own MultiReservationRowViewModel and is
 * handed the parent's updateReservations method as its (Int, BikeType) callback, which ties the
 * row's count to the parent view model. BikeCounter is a stateless stepper that shows a value and
 * forwards minus and plus taps to the lambdas it is given.
 */
package bike.x.ui.main.parkingSpot

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import bike.x.shared.models.BikeType
import bike.x.shared.navigation.ParkingSpotRoutingNavigator
import bike.x.shared.resources.Colors
import bike.x.shared.resources.Images
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.resources.TextStyles
import bike.x.shared.viewModels.reservation.MultiReservationRowViewModel
import bike.x.shared.viewModels.reservation.MultiReservationViewModel
import bike.x.ui.common.NonElevatedRoundedCard
import bike.x.ui.common.XBHeadingText
import bike.x.ui.common.XBIconButton
import bike.x.ui.common.XBIconTextButton
import bike.x.ui.common.XBText
import bike.x.ui.common.architecture.viewModel.ViewModelComposable
import bike.x.ui.common.roundedCornerShape
import bike.x.util.composeThemedColor

import com.splendo.kaluga.resources.tinted

/**
 * The view model is remembered without keys, so it is created on first composition and kept across
 * recompositions even if parkingSpotId or navigator are later passed different values.
 */
@Composable
fun ParkingSpotMultiReservationLayout(
    parkingSpotId: String,
    navigator: ParkingSpotRoutingNavigator
) {
    ViewModelComposable(remember { MultiReservationViewModel(parkingSpotId, navigator) }, false) {
        val title = it.title
        val text = it.text
        // Each stateFlow is collected with collectAsState, so a new emission recomposes this block
        // with the latest value; title and text above are plain reads instead.
        val buttonTitle by it.buttonTitle.stateFlow.collectAsState()
        val bikeTypes by it.bikeTypesFlow.stateFlow.collectAsState()
        val isReserveButtonEnabled by it.isReserveButtonEnabled.stateFlow.collectAsState()

        NonElevatedRoundedCard(
            modifier = Modifier.fillMaxWidth().padding(LayoutConstants.paddingSmall.dp),
            backgroundColor = Colors.surfaceColor.composeThemedColor()
        ) {
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // weight(1f) gives the heading all width left over after the close button,
                        // which keeps the button at the row's end however long the title is.
                        XBHeadingText(
                            text = title,
                            modifier = Modifier
                                .weight(1f)
                                .padding(start = LayoutConstants.paddingLarge.dp)
                        )
                        XBIconButton(icon = Images.close.tinted(Colors.onBackground), onClick = it::onClosePressed)
                    }
                    XBText(
                        modifier = Modifier
                            .padding(
                                start = LayoutConstants.paddingLarge.dp,
                                end = LayoutConstants.paddingLarge.dp
                            ),
                        text = text
                    )

                    Column(
                        modifier = Modifier
                            .padding(
                                horizontal = LayoutConstants.paddingLarge.dp,
                                vertical = LayoutConstants.paddingLarge.dp
                            ),
                        verticalArrangement = Arrangement.spacedBy(LayoutConstants.paddingHuge.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The number of stepper rows follows the current bikeTypes list, so an
                        // empty list shows only the header and the reserve button. Every row gets
                        // the same parkingSpotId and the bound reference it::updateReservations,
                        // which matches the (Int, BikeType) parameter of ReserveBikeRowLayout.
                        bikeTypes.forEach { type ->
                            ReserveBikeRowLayout(parkingSpotId, type, it::updateReservations)
                        }
                    }
                }

                // Text and icon share one color: onPrimary while reserving is allowed and
                // onBackground otherwise, and the same flag is passed as the button's enabled
                // value, so the look and the state stay in step.
                val color = if (isReserveButtonEnabled) Colors.onPrimary else Colors.onBackground
                XBIconTextButton(
                    text = buttonTitle,
                    modifier = Modifier.fillMaxWidth().padding(LayoutConstants.paddingSmall.dp),
                    onClick = it::onReservePressed,
                    enabled = isReserveButtonEnabled,
                    textColor = color,
                    icon = Images.tag,
                    iconSize = LayoutConstants.iconSizeMedium,
                    iconColor = color
                )
            }
        }
    }
}

/**
 * remember is keyed on parkingSpotId, bikeType and onUpdated, so a new value for any of them
 * builds a fresh MultiReservationRowViewModel and the old row state is dropped.
 */
@Composable
fun ReserveBikeRowLayout(
    parkingSpotId: String,
    bikeType: BikeType,
    onUpdated: (Int, BikeType) -> Unit
) {
    ViewModelComposable(
        remember(parkingSpotId, bikeType, onUpdated) { MultiReservationRowViewModel(parkingSpotId, bikeType, onUpdated) },
        false
    ) { viewModel ->
        val subtitleText by viewModel.subtitleText.stateFlow.collectAsState()
        val value by viewModel.value.stateFlow.collectAsState()
        val minusButtonEnabled by viewModel.isMinusButtonEnabled.stateFlow.collectAsState()
        val plusButtonEnabled by viewModel.isPlusButtonEnabled.stateFlow.collectAsState()
        val enabled by viewModel.isEnabled.stateFlow.collectAsState()

        // When isEnabled is false the whole row is drawn at half opacity; this alone changes only
        // the look, and the counter buttons still follow their own enabled flags.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(LayoutConstants.stepperSize.height.dp)
                .width(LayoutConstants.stepperSize.width.dp)
                .alpha(alpha = if (enabled) 1f else 0.5f),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // titleText is read directly from the view model rather than collected, unlike the
            // subtitle and counter values below it.
            XBText(
                modifier = Modifier.weight(1f),
                text = viewModel.titleText
            )
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                XBText(
                    modifier = Modifier.padding(
                        end = LayoutConstants.multiReservationRowViewSpacing.dp,
                    ),
                    text = subtitleText,
                    style = TextStyles.textOnBackground3Medium
                )
                // The Int count is turned into text here because BikeCounter only takes a String.
                // For example, a count of 3 is shown as "3".
                BikeCounter(
                    value = value.toString(),
                    isPlusButtonEnabled = plusButtonEnabled,
                    isMinusButtonEnabled = minusButtonEnabled,
                    onMinusPressed = viewModel::onMinusPressed,
                    onPlusPressed = viewModel::onPlusPressed
                )
            }
        }
    }
}

/**
 * Holds no state of its own: the caller owns the count and the two enabled flags, and a tap only
 * calls the matching lambda, so the shown value changes only when the caller passes a new one.
 */
@Composable
fun BikeCounter(
    modifier: Modifier = Modifier,
    value: String,
    isPlusButtonEnabled: Boolean,
    isMinusButtonEnabled: Boolean,
    onMinusPressed: () -> Unit,
    onPlusPressed: () -> Unit
) {
    val shape = roundedCornerShape(
        LayoutConstants.cornerRadiusSmall.dp
    )
    // clip comes before background so the background is painted inside the rounded shape instead
    // of as a plain rectangle.
    Row(
        modifier = modifier
            .clip(shape)
            .background(Colors.backgroundColor.composeThemedColor()),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A disabled button is both passed enabled = false and faded to 0.5 alpha. For example,
        // when isMinusButtonEnabled is false the minus icon appears half transparent.
        XBIconButton(
            icon = Images.minus.tinted(Colors.onBackground),
            onClick = onMinusPressed,
            modifier = Modifier
                .alpha(if (isMinusButtonEnabled) 1f else 0.5f),
            enabled = isMinusButtonEnabled
        )
        XBText(
            text = value,
            style = TextStyles.textOnBackground2Large
        )
        XBIconButton(
            icon = Images.plus.tinted(Colors.onBackground),
            onClick = onPlusPressed,
            modifier = Modifier
                .alpha(if (isPlusButtonEnabled) 1f else 0.5f),
            enabled = isPlusButtonEnabled
        )
    }
}
