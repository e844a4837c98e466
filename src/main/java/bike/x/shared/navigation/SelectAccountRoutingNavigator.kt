/*
 * Holds the routing state for a flow with log-in, account creation and email verification steps.
 * The current route starts at Root and the previous route starts as null. The parent navigator for
 * the home flow is injected through Koin.
 */
package bike.x.shared.navigation

import kotlinx.coroutines.flow.MutableStateFlow
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class SelectAccountRoutingNavigator : RoutingNavigator<SelectAccountRoutingNavigator.RoutingState>, KoinComponent {

    override val parent: RoutingNavigator<HomeRoutingNavigator.RoutingState> by inject()

    override val routingState: MutableStateFlow<RoutingState> = MutableStateFlow(RoutingState.Root)
    override val previousRoutingState: MutableStateFlow<RoutingState?> = MutableStateFlow(null)

    /**
     * Each state carries a route string that matches its object name.
     */
    sealed class RoutingState(val route: String) {
        object Root : RoutingState("Root")
        object LogIn : RoutingState("LogIn")
        object CreateAccount : RoutingState("CreateAccount")
        object VerifyEmail : RoutingState("VerifyEmail")
    }
}
