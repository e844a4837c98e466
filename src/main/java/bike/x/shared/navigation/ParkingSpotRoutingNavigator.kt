/*
 * Tracks which parking-spot screen is shown, starting from a state chosen by the caller that
 * defaults to Root. The parent is the home navigator from Koin, and navigate stores the prior
 * state in previousRoutingState.
 */
package bike.x.shared.navigation

import kotlinx.coroutines.flow.MutableStateFlow
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * initialState only seeds routingState; previousRoutingState still starts as null.
 */
class ParkingSpotRoutingNavigator(val initialState: RoutingState = RoutingState.Root): RoutingNavigator<ParkingSpotRoutingNavigator.RoutingState>, KoinComponent {

    sealed class RoutingState(open val route: String) {
        object Root : RoutingState("Root")
        object SetupPayment : RoutingState("SetupPayment")
        object SelectBike : RoutingState("SelectBike")
        object MultiReservation : RoutingState("MultiReservation")
    }

    override val parent: RoutingNavigator<HomeRoutingNavigator.RoutingState> by inject()

    override val routingState: MutableStateFlow<RoutingState> = MutableStateFlow(initialState)
    override val previousRoutingState: MutableStateFlow<RoutingState?> = MutableStateFlow(null)
}
