/*
 * Top-level navigator for the home screens, with no parent, holding current and previous states as
 * flows starting at Root. Each state names a route string; object states carry nothing, while data
 * states carry what their screen needs.
 */
package bike.x.shared.navigation

import kotlinx.coroutines.flow.MutableStateFlow

class HomeRoutingNavigator : RoutingNavigator<HomeRoutingNavigator.RoutingState> {
    override val parent: RoutingNavigator<*>? = null
    override val routingState: MutableStateFlow<RoutingState> = MutableStateFlow(RoutingState.Root)
    override val previousRoutingState: MutableStateFlow<RoutingState?> = MutableStateFlow(null)

    sealed class RoutingState(open val route: String) {

        object ActiveJourney : RoutingState("ActiveJourney")

        object Root : RoutingState("Root")

        object Profile : RoutingState("Profile")

        object SelectAccount : RoutingState("SelectAccount")

        object Permissions : RoutingState("Permissions")

        // Carries an initial state for the parking-spot navigator, Root by default.
        data class ParkingSpot(
            val parkingSpotId: String,
            val initialState: ParkingSpotRoutingNavigator.RoutingState = ParkingSpotRoutingNavigator.RoutingState.Root
        ) : RoutingState("ParkingSpotView")

        // The model type is fully qualified because the ActiveJourney object above shadows its
        // simple name here.
        data class DamageReport(
            val activeJourney: bike.x.shared.models.journey.ActiveJourney,
            val parkingSpotId: String
        ) : RoutingState("DamageReport")

        // Every redirect reason shares the "Redirect" route; the reason travels in redirectState.
        data class Redirect(
            val redirectState: RedirectState
        ) : RoutingState("Redirect") {
            sealed class RedirectState {
                object JourneyEnded : RedirectState()
                object DeeplinkExpired : RedirectState()
                object UserNotLoggedIn : RedirectState()
                object SignUpAttempt : RedirectState()
            }
        }
    }
}
