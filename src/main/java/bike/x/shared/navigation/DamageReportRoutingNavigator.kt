/*
 * Holds the current and previous screens of the damage-report flow as state flows, starting at
 * Root; its parent is the home navigator, resolved through Koin.
 */
package bike.x.shared.navigation

import bike.x.shared.models.journey.ActiveJourney
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import kotlinx.coroutines.flow.MutableStateFlow

class DamageReportRoutingNavigator : RoutingNavigator<DamageReportRoutingNavigator.RoutingState>,
    KoinComponent {

    /**
     * Resolved lazily from Koin on first access, so a matching home navigator binding must be
     * registered by then.
     */
    override val parent: RoutingNavigator<HomeRoutingNavigator.RoutingState> by inject()
    override val routingState: MutableStateFlow<RoutingState> = MutableStateFlow(RoutingState.Root)
    override val previousRoutingState: MutableStateFlow<RoutingState?> = MutableStateFlow(null)

    sealed class RoutingState(open val route: String) {
        object Root : RoutingState("ReportDamage")

        data class AddDefect(
            val activeJourney: ActiveJourney,
            val parkingSpotId: String
        ) : RoutingState("AddDefect")

        // Its route string is "FinishJourney", not "FinishReport"; defect defaults to null.
        data class FinishReport(
            val activeJourney: ActiveJourney,
            val parkingSpotId: String,
            val defect: String? = null
        ) : RoutingState("FinishJourney")

        data class Instructions(
            val activeJourney: ActiveJourney
        ) : RoutingState("Instructions")
    }
}
