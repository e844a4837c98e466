/*
 * Renders a card with a heading, a list of reservations and a footer supplied by the caller.
 * ParkingSpotReservations wraps each reservation in its own ReservationRowViewModel and passes it
 * through ViewModelComposable to ParkingSpotReservationRow. Each row shows the view model's title
 * and a time label read from its state flow. Each row also has a close icon whose click calls the
 * view model's cancel.
 */
package bike.x.ui.main.parkingSpot.preview

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import bike.x.shared.models.data.Reservation
import bike.x.shared.resources.Colors
import bike.x.shared.resources.Images
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.resources.TextStyles
import bike.x.shared.viewModels.reservation.ReservationRowViewModel
import bike.x.ui.common.NonElevatedRoundedCard
import bike.x.ui.common.XBHeadingText
import bike.x.ui.common.XBText
import bike.x.ui.common.architecture.viewModel.ViewModelComposable
import bike.x.ui.common.roundedCornerShape
import bike.x.util.KalugaImageIcon
import bike.x.util.composeThemedColor

import com.splendo.kaluga.resources.tinted

@Composable
fun ParkingSpotReservations(
    reservationTitle: String,
    reservations: List<Reservation>,
    footer: @Composable () -> Unit,
) {
    NonElevatedRoundedCard(
        backgroundColor = composeThemedColor(Colors.surfaceColor),
        content = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Only this inner column carries the large padding, so the footer added after it
                // is not inset by that padding.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(LayoutConstants.paddingLarge.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    XBHeadingText(reservationTitle, modifier = Modifier.padding(bottom = LayoutConstants.paddingMediumLarge.dp))
                    LazyColumn(
                        verticalArrangement = Arrangement.spacedBy(LayoutConstants.paddingSmall.dp),
                    ) {
                        // Rows are built by index over the list. An empty list yields no rows,
                        // leaving just the heading and the footer.
                        items(reservations.size) { index ->
                            val reservation = reservations[index]
                            // The view model is remembered with the reservation as key. It is
                            // rebuilt only when the reservation at this index differs from the
                            // previous one, so recompositions reuse the same instance.
                            ViewModelComposable(
                                remember(reservation) { ReservationRowViewModel(reservation) },
                                false,
                            ) {
                                ParkingSpotReservationRow(it)
                            }
                        }
                    }
                }
                // The footer is placed after the padded column, inside the card's outer column.
                footer()
            }
        },
    )
}

@Composable
fun ParkingSpotReservationRow(viewModel: ReservationRowViewModel) {
    // Collecting the flow as state makes this row recompose whenever a new time label is emitted.
    // The title, by contrast, is read once as a plain property.
    val timeLabelText by viewModel.timeLabelText.stateFlow.collectAsState()
    Row(
        modifier = Modifier
            .background(
                composeThemedColor(Colors.backgroundColor),
                roundedCornerShape(LayoutConstants.cornerRadiusSmall.dp),
            )
            .heightIn(min = LayoutConstants.reservationRowHeight.dp)
            .padding(start = LayoutConstants.paddingMedium.dp)
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // Giving the title weight 1 makes it take all leftover width, which pushes the time label
        // and close button to the row's end.
        XBText(
            viewModel.title,
            modifier = Modifier
                .weight(1f)
                .padding(
                    end = LayoutConstants.reservationRowSpacing.dp,
                ),
            style = TextStyles.textOnBackground2Small,
        )
        XBText(timeLabelText, style = TextStyles.textOnBackground3Small)
        // The clickable box is sized from the stepper button width rather than the icon size, so
        // the tap area can be larger than the icon. The icon's own align(Center) overrides the
        // box's TopStart alignment.
        Box(
            modifier = Modifier
                .size(LayoutConstants.stepperIconButtonSize.width.dp)
                .clickable(onClick = viewModel::cancel),
            contentAlignment = Alignment.TopStart,
        ) {
            val closeImage = Images.close.tinted(Colors.onBackground3)
            KalugaImageIcon(
                modifier = Modifier
                    .size(LayoutConstants.iconSizeSmall.width.dp)
                    .align(Alignment.Center),
                image = closeImage,
            )
        }
    }
}
