/*
 * Shared base for the damage-report step view models, holding the journey, parking spot, defect
 * and navigator that every step passes along. Each subclass defines what moving forward does. Back
 * navigation is shared and goes one step back along the Root, AddDefect, FinishReport,
 * Instructions order.
 */
package bike.x.shared.viewModels.damageReport

import bike.x.shared.models.journey.ActiveJourney
import bike.x.shared.navigation.DamageReportRoutingNavigator
import bike.x.shared.navigation.HomeRoutingNavigator

import com.splendo.kaluga.architecture.viewmodel.BaseViewModel

import org.koin.core.component.KoinComponent

abstract class BaseDamageReportViewModel(
    open val activeJourney: ActiveJourney,
    open val parkingSpotId: String,
    open val defect: String?,
    open val navigator: DamageReportRoutingNavigator
) : BaseViewModel(), KoinComponent {

    /**
     * The forward action of each step: AddDefect navigates on to FinishReport, while
     * FinishDamageReport calls its finishJourney callback.
     */
    abstract fun onNextPressed()

    fun onBackPressed() {
        // The back target depends only on the navigator's current state. Going from FinishReport
        // back to AddDefect passes no defect, while going from Instructions back to FinishReport
        // carries this model's defect.
        when (navigator.routingState.value) {
            // From Root the flow is left through the parent, using its previous state if one is
            // recorded and Home Root otherwise. With no parent nothing is navigated.
            DamageReportRoutingNavigator.RoutingState.Root ->
                (navigator.parent?.previousRoutingState?.value?.let { navigator.parent?.navigate(it) } ?: navigator.parent?.navigate(HomeRoutingNavigator.RoutingState.Root))

            is DamageReportRoutingNavigator.RoutingState.AddDefect ->
                navigator.navigate(DamageReportRoutingNavigator.RoutingState.Root)

            is DamageReportRoutingNavigator.RoutingState.FinishReport ->
                navigator.navigate(
                    DamageReportRoutingNavigator.RoutingState.AddDefect(
                        activeJourney,
                        parkingSpotId
                    )
                )

            is DamageReportRoutingNavigator.RoutingState.Instructions ->
                navigator.navigate(
                    DamageReportRoutingNavigator.RoutingState.FinishReport(
                        activeJourney,
                        parkingSpotId,
                        defect
                    )
                )
        }
    }

}
