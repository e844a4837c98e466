/*
 * Keeps one shared lambda that renders a journey view model through RideRowLayout, so callers
 * reuse the same function object.
 */
package bike.x.ui.main.activityBanner

import androidx.compose.runtime.Composable

import bike.x.shared.viewModels.home.ActivityBannerJourneyViewModel

internal object ComposableSingletons {
    val rideRowContent: @Composable (ActivityBannerJourneyViewModel) -> Unit = { journeyViewModel -> RideRowLayout(journeyViewModel) }
}
