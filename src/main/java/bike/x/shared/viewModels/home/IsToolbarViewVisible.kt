/*
 * Maps each routing state to toolbar visibility: shown for Root, ActiveJourney, ParkingSpot,
 * DamageReport and Permissions, and hidden for the other three.
 */
package bike.x.shared.viewModels.home

import bike.x.shared.navigation.HomeRoutingNavigator

class IsToolbarViewVisible : suspend (HomeRoutingNavigator.RoutingState) -> Boolean {
    /**
     * The when has no else branch, so a new RoutingState subtype stops this from compiling until
     * it gets a branch here.
     */
    override suspend fun invoke(state: HomeRoutingNavigator.RoutingState): Boolean = when (state) {
        is HomeRoutingNavigator.RoutingState.Root -> true
        is HomeRoutingNavigator.RoutingState.ActiveJourney -> true
        is HomeRoutingNavigator.RoutingState.ParkingSpot -> true
        is HomeRoutingNavigator.RoutingState.DamageReport -> true
        is HomeRoutingNavigator.RoutingState.Permissions -> true
        is HomeRoutingNavigator.RoutingState.Profile -> false
        is HomeRoutingNavigator.RoutingState.SelectAccount -> false
        is HomeRoutingNavigator.RoutingState.Redirect -> false
    }
}
