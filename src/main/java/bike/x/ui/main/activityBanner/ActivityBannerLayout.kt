/*
 * Draws the activity banner as a rounded card with an optional journey row above the reservation
 * rows. The banner view model's two state flows decide what appears. Each row gets its own small
 * view model, built from the banner's selection state and its onRowSelected callback, so a
 * selection in any row goes back through the banner view model. Row view models survive
 * recomposition through remember, keyed on the banner view model and, for reservations, on the
 * entry.
 */
package bike.x.ui.main.activityBanner

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.viewModels.home.ActivityBannerJourneyViewModel
import bike.x.shared.viewModels.home.ActivityBannerReservationViewModel
import bike.x.shared.viewModels.home.ActivityBannerViewModel
import bike.x.ui.common.RoundedCard
import bike.x.ui.common.architecture.viewModel.ViewModelComposable

@Composable
fun ActivityBannerLayout(
    activityBannerViewModel: ActivityBannerViewModel,
    modifier: Modifier = Modifier,
) {
    ViewModelComposable(activityBannerViewModel, false) { viewModel ->
        val reservations by viewModel.reservationsByParkingSpot.stateFlow.collectAsState()
        // Both flows are read with collectAsState, so each new value recomposes the card, and the
        // journey flag alone decides whether the journey row appears.
        val isJourneyVisible by viewModel.isJourneyVisible.stateFlow.collectAsState()
        RoundedCard(modifier) {
            Box(
                modifier = Modifier.padding(LayoutConstants.paddingSmall.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // spacedBy puts paddingSmall only between children, here the journey row and the
                // reservation block, so when the journey is hidden no gap opens at the top.
                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.spacedBy(LayoutConstants.paddingSmall.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    if (isJourneyVisible) {
                        // This view model is remembered for the banner's view model and follows
                        // its selected flag. Journey and reservation rows report selection through
                        // the same onRowSelected.
                        ViewModelComposable(
                            remember(activityBannerViewModel) {
                                ActivityBannerJourneyViewModel(
                                    activityBannerViewModel.isJourneyRowSelected,
                                    activityBannerViewModel::onRowSelected,
                                )
                            },
                            false,
                        ) { ComposableSingletons.rideRowContent(it) }
                    }
                    // Reservation view models are likewise remembered, one per entry, in the order
                    // reservationsByParkingSpot yields them.
                    val viewModels =
                        reservations.map {
                            // Because the entry is part of the key, a slot whose entry differs
                            // from the last composition gets a new view model instead of reusing
                            // the old one.
                            remember(activityBannerViewModel, it) {
                                ActivityBannerReservationViewModel(
                                    it,
                                    activityBannerViewModel.isReservationRowSelected(it),
                                    activityBannerViewModel::onRowSelected,
                                )
                            }
                        }
                    // An empty reservations list still reaches this call, just with no view
                    // models.
                    ReservationRowsLayout(viewModels)
                }
            }
        }
    }
}
