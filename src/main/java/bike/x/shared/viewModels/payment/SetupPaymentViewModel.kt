/*
 * Backs the payment setup screen: it exposes fixed texts, a tinted layered image and chat
 * visibility, and it turns button presses into navigation. The setup press runs in the view
 * model's coroutine scope, takes the first setup URL from PaymentService and opens it in a
 * browser. The later and close presses both return to the routing root. Dependencies come from
 * Koin on first use, and several properties read them during construction.
 */
package bike.x.shared.viewModels.payment

import bike.x.shared.models.AppVariant
import bike.x.shared.models.Strings
import bike.x.shared.navigation.ParkingSpotRoutingNavigator
import bike.x.shared.navigation.openBrowser
import bike.x.shared.resources.Colors
import bike.x.shared.resources.Images
import bike.x.shared.service.PaymentService
import bike.x.shared.util.TargetStrings

import com.splendo.kaluga.alerts.AlertPresenter
import com.splendo.kaluga.architecture.viewmodel.BaseViewModel
import com.splendo.kaluga.hud.HUD
import com.splendo.kaluga.resources.Image
import com.splendo.kaluga.resources.tinted

import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent

class SetupPaymentViewModel(val alertBuilder: AlertPresenter.Builder, val hudBuilder: HUD.Builder, private val navigator: ParkingSpotRoutingNavigator) : BaseViewModel(), KoinComponent {

    // Dependencies are resolved lazily from the Koin root scope
    private val paymentService: PaymentService by lazy { getKoin().get<PaymentService>() }
    private val targetStrings: TargetStrings by lazy { getKoin().get<TargetStrings>() }
    private val appVariant: AppVariant by lazy { getKoin().get<AppVariant>() }

    /**
     * Reading appVariant here resolves it from Koin while the object is being built, so AppVariant
     * must already be registered when the view model is created.
     */
    val isChatButtonVisible = appVariant.isChatEnabled

    /**
     * The blob layers and the first two part layers get the primary colour, and the rest get
     * black. The !! makes construction fail if any tint returns null.
     */
    val imageLayers: List<Image> = listOf(
            Images.bikeBlob1.tinted(Colors.primary)!!,
            Images.bikeBlob2.tinted(Colors.primary)!!,
            Images.bikeBlob3.tinted(Colors.primary)!!,
            Images.bikeBlob4.tinted(Colors.primary)!!,

            Images.bikeParts1.tinted(Colors.primary)!!,
            Images.bikeParts2a.tinted(Colors.primary)!!,
            Images.bikeParts2b.tinted(Colors.black)!!,
            Images.bikeParts3.tinted(Colors.black)!!,
            Images.bikeParts4.tinted(Colors.black)!!
    )
    val title = Strings.paymentSetupTitle
    /**
     * This is also resolved during construction, so the text depends on TargetStrings being
     * registered before the view model is created.
     */
    val text = targetStrings.targetString("payment_setup_pay_as_you_go_text")
    val buttonTitle = Strings.paymentSetupButton
    val footnoteText = Strings.paymentSetupFootnoteText
    val laterButtonTitle = Strings.paymentSetupLaterButton

    fun onSetupPressed() {
        coroutineScope.launch {
            setupPayment()
        }
    }

    fun onLaterPressed() {
        navigator.navigate(ParkingSpotRoutingNavigator.RoutingState.Root)
    }

    fun onClosePressed() {
        // This has the same effect as onLaterPressed.
        navigator.navigate(ParkingSpotRoutingNavigator.RoutingState.Root)
    }

    fun onChatPressed() {
        navigator.showChat()
    }

    private suspend fun setupPayment() {
        // Waits for the first emitted URL. If the flow ends without one, the press does nothing
        // and shows no alert or HUD.
        val url = paymentService.setupURL.firstOrNull() ?: return
        navigator.openBrowser(url)
    }
}
