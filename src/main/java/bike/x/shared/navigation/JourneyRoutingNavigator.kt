/*
 * Keeps the journey flow's current screen in a state flow that starts at AddBike, with the home
 * navigator as parent, injected by Koin. Calls to navigate from RoutingNavigator copy the current
 * value into previousRoutingState before setting the new one.
 */
package bike.x.shared.navigation

import bike.x.shared.models.journey.ActiveJourney
import kotlinx.coroutines.flow.MutableStateFlow
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class JourneyRoutingNavigator : RoutingNavigator<JourneyRoutingNavigator.RoutingState>, KoinComponent {

    sealed class RoutingState(open val route: String) {

        /**
         * Journey routes get a "Journey/" prefix, so Root has the route "Journey/Root" and
         * Instructions has "Journey/Instructions".
         */
        sealed class Journey(open val journey: ActiveJourney, route: String) : RoutingState("Journey/$route") {
            data class Root(override val journey: ActiveJourney) : Journey(journey, "Root")
            data class Instructions(override val journey: ActiveJourney) : Journey(journey, "Instructions")
        }
        object AddBike : RoutingState("AddBike")

    }

    override val parent: RoutingNavigator<HomeRoutingNavigator.RoutingState> by inject()

    override val routingState: MutableStateFlow<RoutingState> = MutableStateFlow(RoutingState.AddBike)
    override val previousRoutingState: MutableStateFlow<RoutingState?> = MutableStateFlow(null)
}
