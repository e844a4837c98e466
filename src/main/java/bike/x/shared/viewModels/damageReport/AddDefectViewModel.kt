/*
 * Backs the defect-entry step of a damage report, holding the typed defect text and showing or
 * hiding the keyboard. The text field starts from any defect passed in. Pressing next sends the
 * current text to the FinishReport routing state, together with the journey and parking spot. Back
 * handling is inherited from the shared base.
 */
package bike.x.shared.viewModels.damageReport

import bike.x.shared.models.Strings
import bike.x.shared.models.journey.ActiveJourney
import bike.x.shared.navigation.DamageReportRoutingNavigator

import com.splendo.kaluga.architecture.observable.subjectOf
import com.splendo.kaluga.keyboard.FocusHandler
import com.splendo.kaluga.keyboard.KeyboardManager

import org.koin.core.component.KoinComponent

class AddDefectViewModel(
    override val activeJourney: ActiveJourney,
    override val parkingSpotId: String,
    override val defect: String? = null,
    override val navigator: DamageReportRoutingNavigator,
    private val focusHandler: FocusHandler,
    keyboardManagerBuilder: KeyboardManager.Builder,
) : BaseDamageReportViewModel(activeJourney, parkingSpotId, defect, navigator), KoinComponent {

    /**
     * The keyboard manager is built with the view model's own coroutine scope.
     */
    private val keyboardManager = keyboardManagerBuilder.create(coroutineScope)
    /**
     * A null defect becomes an empty string, so the field never starts as null.
     */
    val defectSubject = subjectOf(defect ?: "")

    val title = Strings.reportDamageStepTwoTitle
    val description = Strings.reportDamageStepTwoDescription
    val button = Strings.reportDamageStepTwoButton
    val hint = Strings.reportDamageStepTwoHint

    override fun onNextPressed() {
        // The subject is read when next is pressed, so the last typed text is what moves forward.
        val defectValue by defectSubject
        navigator.navigate(
            DamageReportRoutingNavigator.RoutingState.FinishReport(
                activeJourney = activeJourney,
                parkingSpotId = parkingSpotId,
                defect = defectValue.value
            )
        )
    }

    fun showKeyboard() {
        // The focus handler given at construction is passed on each time the keyboard is shown.
        keyboardManager.show(focusHandler)
    }

    fun hideKeyboard() {
        keyboardManager.hide()
    }

}
