/*
 * Final damage-report step. It exposes the step-three strings, and pressing next calls the
 * supplied finishJourney callback instead of navigating; back handling is inherited.
 */
package bike.x.shared.viewModels.damageReport

import bike.x.shared.models.Strings
import bike.x.shared.models.journey.ActiveJourney
import bike.x.shared.navigation.DamageReportRoutingNavigator

import org.koin.core.component.KoinComponent

class FinishDamageReportViewModel(
override val navigator: DamageReportRoutingNavigator,
    override val activeJourney: ActiveJourney,
    override val parkingSpotId: String,
    override val defect: String? = null,
    val finishJourney: () -> Unit
) : BaseDamageReportViewModel(activeJourney, parkingSpotId, defect, navigator), KoinComponent {

    val title = Strings.reportDamageStepThreeTitle
    val description = Strings.reportDamageStepThreeDescription
    val button = Strings.reportDamageStepThreeButton

    override fun onNextPressed() {
        // Ending the journey is left entirely to the caller's callback.
        finishJourney()
    }
}
