/*
 * Builds the home screen from stacked Compose boxes: the map with its header at the top, then
 * either a damage report or a bottom banner, and a permissions layer above everything when the
 * home view model asks for it. Each layer's visibility comes from a state flow on the home view
 * model, collected as Compose state, so a change to that flow recomposes the screen. The map view
 * model is created once and shares the home view model's navigator.
 */
package bike.x.ui.main

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import bike.x.shared.navigation.DamageReportRoutingNavigator
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.viewModels.damageReport.ReportDamageViewModel
import bike.x.shared.viewModels.home.HomeViewModel
import bike.x.shared.viewModels.map.MapViewModel
import bike.x.ui.common.BackHandler
import bike.x.ui.common.architecture.viewModel.ViewModelComposable
import bike.x.ui.damageReport.DamageReportLayout
import bike.x.ui.main.parkingSpot.BottomBannerLayout
import bike.x.ui.map.MapLayout
import bike.x.ui.permission.PermissionsLayout

@ExperimentalComposeUiApi
@Composable
fun HomeLayout(viewModel: HomeViewModel) {
    val permissionsViewVisible by viewModel.isPermissionsViewVisible.stateFlow.collectAsState()
    Box {
        HomeLayoutImpl(viewModel)
        // Drawn after the home content in the same Box, so the permissions layout sits on top of
        // it.
        if (permissionsViewVisible) {
            PermissionsLayout(viewModel.navigator)
        }
    }
}

@ExperimentalComposeUiApi
@Composable
fun HomeLayoutImpl(homeViewModel: HomeViewModel) {
    Box(modifier = Modifier.fillMaxSize()) {
        // Remembered without keys, so the same map view model is kept across recompositions for as
        // long as this composable stays in the tree.
        val mapViewModel = remember {
            MapViewModel(homeViewModel.navigator)
        }
        ViewModelComposable(mapViewModel, false) {
            MapLayout(viewModel = it)
            // Both padding constants are converted to dp where they are used; the header gets no
            // bottom padding.
            val padding = LayoutConstants.paddingLarge
            val horizontalPadding = LayoutConstants.paddingMedium
            HeaderLayout(
                homeViewModel = homeViewModel,
                mapViewModel = it,
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(
                        start = horizontalPadding.dp,
                        top = padding.dp,
                        end = horizontalPadding.dp
                    )
            )
        }
        val damageReportVisible by homeViewModel.isDamageReportVisible.stateFlow.collectAsState()
        // The damage report and the bottom banner never appear together: while the report flag is
        // true, the banner is not composed.
        if (damageReportVisible) {
            val reportDamageState by
                homeViewModel.reportDamageState.stateFlow.collectAsState()
            // A null report state shows nothing, even when the report flag is true.
            reportDamageState?.let {
                // The report's view model and navigator are remembered for this report state, so
                // recompositions keep the report's progress.
                ViewModelComposable(
                    remember(it) {
                        ReportDamageViewModel(
                            it.activeJourney,
                            it.parkingSpotId,
                            null,
                            DamageReportRoutingNavigator()
                        )
                    },
                    false
                ) { viewModel ->
                    BackHandler(
                        onBack = viewModel::onBackPressed
                    )
                    DamageReportLayout(viewModel)
                }
            }
        } else {
            // Aligned to the bottom center of the full-size Box, over the map.
            BottomBannerLayout(
                homeViewModel = homeViewModel,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
            )
        }
    }
}
