/*
 * Shows at most one bottom banner, chosen from the home view model's visibility flags: the
 * selected parking spot's panel, the active journey panel, or a toast card. Each flag is collected
 * as Compose state, so a change to any of these flows recomposes the column and may switch which
 * banner is shown.
 */
package bike.x.ui.main.parkingSpot

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import bike.x.shared.navigation.ParkingSpotRoutingNavigator
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.viewModels.home.HomeViewModel
import bike.x.shared.viewModels.parkingSpot.ParkingSpotViewModel
import bike.x.ui.common.architecture.viewModel.ViewModelComposable
import bike.x.ui.main.journey.ActiveJourneyLayout

@ExperimentalComposeUiApi
@Composable
fun BottomBannerLayout(homeViewModel: HomeViewModel, modifier: Modifier = Modifier) {
    val toastViewVisible by homeViewModel.isToastViewVisible.stateFlow.collectAsState()
    val selectedParkingSpot by homeViewModel.selectedParkingSpotState.stateFlow.collectAsState()
    val parkingSpotVisible by homeViewModel.isParkingSpotVisible.stateFlow.collectAsState()
    val activeJourneyVisible by homeViewModel.isActiveJourneyVisible.stateFlow.collectAsState()
    val outerPadding = Modifier
        .padding(LayoutConstants.paddingMedium.dp)

    Column(
        modifier = modifier
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The branches are checked in order, so a visible parking spot wins over an active
        // journey, which wins over the toast; if the spot flag is true but no spot is selected,
        // the column stays empty.
        if (parkingSpotVisible) {
            selectedParkingSpot?.let { selectedSpot ->
                val viewModel = remember(selectedSpot) {
                    ParkingSpotViewModel(
                        selectedSpot.parkingSpotId,
                        ParkingSpotRoutingNavigator(selectedSpot.initialState)
                    )
                }
                ViewModelComposable(viewModel, false) {
                    ParkingSpotLayout(it, outerPadding)
                }
            }
        } else if (activeJourneyVisible) {
            ActiveJourneyLayout()
        } else if (toastViewVisible) {
            NoParkingSpotLayout(homeViewModel.toastLabelText, outerPadding)
        }
    }
}
