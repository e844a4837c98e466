/*
 * Lays out the home screen's top row from two visibility flags on the home view model. Both flags
 * are collected as Compose state, so a change in either recomposes the row and adds or drops the
 * banner or the toolbar, each built with the shared map view model and home navigator.
 */
package bike.x.ui.main

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import bike.x.shared.resources.LayoutConstants
import bike.x.shared.viewModels.home.ActivityBannerViewModel
import bike.x.shared.viewModels.home.HomeViewModel
import bike.x.shared.viewModels.map.MapViewModel
import bike.x.shared.viewModels.toolbar.ToolbarViewModel
import bike.x.ui.common.architecture.viewModel.ViewModelComposable
import bike.x.ui.main.activityBanner.ActivityBannerLayout
import bike.x.ui.toolbar.ToolbarLayout

/**
 * Header row showing the activity banner and the toolbar, each according to
 * the visibility state of the [HomeViewModel].
 */
@Composable
fun HeaderLayout(
    homeViewModel: HomeViewModel,
    mapViewModel: MapViewModel,
    modifier: Modifier = Modifier
) {

    // The checks below compare with true, so a null flag hides its child just as false does.
    val isActivityBannerVisible by homeViewModel.isActivityBannerVisible.stateFlow.collectAsState()
    val isToolbarViewVisible by homeViewModel.isToolbarViewVisible.stateFlow.collectAsState()

    // End arrangement keeps the toolbar at the right edge when the banner is hidden.
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.Top
    ) {
        if (isActivityBannerVisible == true) {
            // Remembered without keys, so this view model lasts only while the banner stays shown;
            // hiding it discards the instance.
            val activityBannerViewModel = remember { ActivityBannerViewModel(mapViewModel, homeViewModel.navigator) }
            // As the only weighted child, the banner takes all width left after the toolbar is
            // measured.
            ViewModelComposable(activityBannerViewModel, false) { ActivityBannerLayout(it, modifier = Modifier.weight(5f).padding(end = LayoutConstants.paddingSmall.dp)) }
        }

        if (isToolbarViewVisible == true) {
            // Keyed on both view models, so a new instance of either builds a fresh toolbar view
            // model.
            val toolbarViewModel = remember(mapViewModel, homeViewModel) {
                ToolbarViewModel(
                    onAdjustMap = mapViewModel::adjustMapZoomAndCenter,
                    navigator = homeViewModel.navigator
                )
            }
            ToolbarLayout(toolbarViewModel, modifier = Modifier.wrapContentSize())
        }
    }
}
