/*
 * Suspend predicate over the routing state: true only for ActiveJourney, false for every other
 * state.
 */
package bike.x.shared.viewModels.home

import bike.x.shared.navigation.HomeRoutingNavigator

class IsActiveJourneyVisible : suspend (HomeRoutingNavigator.RoutingState) -> Boolean {
    override suspend fun invoke(state: HomeRoutingNavigator.RoutingState) =
        state is HomeRoutingNavigator.RoutingState.ActiveJourney
}
