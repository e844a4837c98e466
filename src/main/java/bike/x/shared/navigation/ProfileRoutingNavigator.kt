/*
 * Keeps the current profile screen in a state flow that starts at Root, with the home navigator
 * injected by Koin as parent. Each navigate call records the prior screen in previousRoutingState.
 */
package bike.x.shared.navigation

import kotlinx.coroutines.flow.MutableStateFlow
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ProfileRoutingNavigator : RoutingNavigator<ProfileRoutingNavigator.RoutingState>, KoinComponent {

    /**
     * Here route is a plain val, not open as in the other navigators.
     */
    sealed class RoutingState(val route: String) {
        object Root : RoutingState("Root")
        object Notifications : RoutingState("Notifications")
        object Payments : RoutingState("Payments")
        object Account : RoutingState("Account")
    }

    override val parent: RoutingNavigator<HomeRoutingNavigator.RoutingState> by inject()

    override val routingState: MutableStateFlow<RoutingState> = MutableStateFlow(RoutingState.Root)
    override val previousRoutingState: MutableStateFlow<RoutingState?> = MutableStateFlow(null)
}
