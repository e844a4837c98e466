/*
 * Maps an auth state and three flags to a home routing state; the when branches are tried in
 * order, so the first match wins.
 */
package bike.x.shared.viewModels.home

import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.navigation.ParkingSpotRoutingNavigator
import bike.x.shared.service.AuthUserState

suspend fun AuthUserState.companionModeRoutingState(
    permissionsNeeded: Boolean,
    journeyActivated: Boolean,
    parkingSpotId: String?,
) = when {
    // Checked first, so a logged-out user is redirected even when other flags are set.
    this is AuthUserState.NotLoggedIn -> HomeRoutingNavigator.RoutingState.Redirect(
        HomeRoutingNavigator.RoutingState.Redirect.RedirectState.UserNotLoggedIn
    )
    permissionsNeeded -> HomeRoutingNavigator.RoutingState.Permissions
    journeyActivated -> HomeRoutingNavigator.RoutingState.ActiveJourney
    // Reached only with both flags false; it opens the given spot at its Root state.
    parkingSpotId != null -> HomeRoutingNavigator.RoutingState.ParkingSpot(parkingSpotId, ParkingSpotRoutingNavigator.RoutingState.Root)
    else -> HomeRoutingNavigator.RoutingState.Redirect(
        HomeRoutingNavigator.RoutingState.Redirect.RedirectState.UserNotLoggedIn
    )
}
