/*
 * Drives the payment screen by reducing the payment service's state to a valid or not-valid flow.
 * That flow feeds the icon, description and button-title observables, which hold null or an empty
 * string until it first emits. The reset action launches a coroutine that reads the service's
 * setup URL and opens it in a browser. Back and chat only call the navigator.
 */
package bike.x.shared.viewModels.payment

import bike.x.shared.models.AppVariant
import bike.x.shared.models.Strings
import bike.x.shared.models.data.PaymentState
import bike.x.shared.navigation.ProfileRoutingNavigator
import bike.x.shared.navigation.openBrowser
import bike.x.shared.resources.Images
import bike.x.shared.service.PaymentService

import com.splendo.kaluga.alerts.AlertPresenter
import com.splendo.kaluga.architecture.observable.FlowInitializedObservable
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import com.splendo.kaluga.architecture.viewmodel.BaseViewModel
import com.splendo.kaluga.base.text.format
import com.splendo.kaluga.hud.HUD
import com.splendo.kaluga.resources.Image

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent

class PaymentViewModel(
    val alertBuilder: AlertPresenter.Builder,
    val hudBuilder: HUD.Builder,
    private val navigator: ProfileRoutingNavigator
) : BaseViewModel(), KoinComponent {

    companion object {
        private val DEFAULT_SETUP_FEE = 1
    }

    private val paymentService: PaymentService by lazy { getKoin().get() }
    private val appVariant: AppVariant by lazy { getKoin().get() }
    /**
     * Only VALID counts as set up; every other state maps to false. Because this is set during
     * construction, it resolves the lazy paymentService as soon as the view model is created.
     */
    private val isPaymentSetupValid: Flow<Boolean> = paymentService.state.mapLatest { it == PaymentState.VALID }

    private val setupFee = DEFAULT_SETUP_FEE

    val title = Strings.paymentScreenTitle
    val footerText = Strings.paymentScreenFootnoteText

    /**
     * Read once at construction, so a later change to the app variant does not update it.
     */
    val isChatButtonVisible: Boolean = appVariant.isChatEnabled

    val buttonIcon: FlowInitializedObservable<Image?> = isPaymentSetupValid.mapLatest {
        if (it) Images.more else Images.tag
    }.toInitializedObservable(null, coroutineScope)
    val text = isPaymentSetupValid.mapLatest {
        val string = if (it) {
            Strings.paymentScreenValidDescriptionFormat
        } else {
            Strings.paymentScreenNotValidDescription
        }
        // Both strings go through format with the setup fee, so the valid text receives 1 as its
        // argument.
        string.format(setupFee)
    }.toInitializedObservable("", coroutineScope)
    val buttonTitle = isPaymentSetupValid.mapLatest {
        if (it) {
            Strings.paymentScreenValidButtonText
        } else {
            Strings.paymentScreenNotValidButtonText
        }
    }.toInitializedObservable("", coroutineScope)

    fun onResetPaymentPressed() {
        coroutineScope.launch { resetPayment() }
    }

    fun onBackPressed() {
        navigator.navigate(ProfileRoutingNavigator.RoutingState.Root)
    }

    fun onChatPressed() {
        navigator.showChat()
    }

    private suspend fun resetPayment() {
        // Takes only the first URL the flow emits; if that is null or the flow ends empty, no
        // browser opens.
        val resetURL = paymentService.setupURL.firstOrNull()
        if (resetURL == null) {
            return
        }
        navigator.openBrowser(resetURL)
    }
}
