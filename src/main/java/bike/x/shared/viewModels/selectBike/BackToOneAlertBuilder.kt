/*
 * Fills an alert builder with the back-to-one-parking-spot warning title and message and one
 * action supplied by the caller, so the class can be passed wherever a builder lambda is expected.
 */
package bike.x.shared.viewModels.selectBike

import bike.x.shared.models.Strings
import com.splendo.kaluga.alerts.Alert
import com.splendo.kaluga.alerts.BaseAlertPresenter

internal class BackToOneAlertBuilder(private val okAction: Alert.Action): (BaseAlertPresenter.Builder) -> Unit {
    override fun invoke(builder: BaseAlertPresenter.Builder) {
        builder.setTitle(Strings.backToOneParkingSpotWarningTitle)
        builder.setMessage(Strings.backToOneParkingSpotWarningDescription)
        builder.addActions(okAction)
    }
}
