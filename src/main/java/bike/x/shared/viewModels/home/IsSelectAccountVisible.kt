/*
 * Suspend predicate over the routing state: true only for SelectAccount, false for every other
 * state.
 */
package bike.x.shared.viewModels.home

import bike.x.shared.navigation.HomeRoutingNavigator

class IsSelectAccountVisible : suspend (HomeRoutingNavigator.RoutingState) -> Boolean {
    override suspend fun invoke(
        state: HomeRoutingNavigator.RoutingState
    ): Boolean = state is HomeRoutingNavigator.RoutingState.SelectAccount
}
