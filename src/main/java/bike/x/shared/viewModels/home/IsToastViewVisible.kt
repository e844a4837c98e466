/*
 * Suspend predicate over the routing state: true only for Root, false for every other state.
 */
package bike.x.shared.viewModels.home

import bike.x.shared.navigation.HomeRoutingNavigator

class IsToastViewVisible : suspend (HomeRoutingNavigator.RoutingState) -> Boolean {
    override suspend fun invoke(
        state: HomeRoutingNavigator.RoutingState
    ): Boolean = state is HomeRoutingNavigator.RoutingState.Root
}
