package bike.x.shared.viewModels.journey

import bike.x.shared.models.data.Journey
import bike.x.shared.navigation.HomeRoutingNavigator

// Once the journey has an end parking spot, the parent navigator redirects with JourneyEnded (not in the stand-alone app)
internal suspend fun JourneyViewModel.endJourneyRedirect(journey: Journey?) {
    // A null journey is handled like one without an end parking spot.
    if (journey?.endParkingSpot != null && !appVariant.isStandAloneApp) {
        // If navigator.parent is null, the redirect is skipped without error.
        navigator.parent?.navigate(
            HomeRoutingNavigator.RoutingState.Redirect(
                HomeRoutingNavigator.RoutingState.Redirect.RedirectState.JourneyEnded,
            ),
        )
    }
}
