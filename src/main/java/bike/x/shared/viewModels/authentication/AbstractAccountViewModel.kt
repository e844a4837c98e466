/*
 * Shared base for account-screen view models, built from alert, HUD, keyboard and focus helpers
 * and a navigator, with the auth service, app variant and target strings fetched lazily from Koin.
 * The email-verification flag follows the navigator's routing state, so moving the navigator also
 * drives that flag. Subclasses supply the image layers and use the protected field check and error
 * dialog.
 */
package bike.x.shared.viewModels.authentication

import bike.x.shared.models.AppVariant
import bike.x.shared.models.Strings
import bike.x.shared.navigation.SelectAccountRoutingNavigator
import bike.x.shared.service.UserAuthService
import bike.x.shared.util.TargetStrings
import com.splendo.kaluga.alerts.Alert
import com.splendo.kaluga.alerts.AlertPresenter
import com.splendo.kaluga.alerts.buildAlert
import com.splendo.kaluga.architecture.observable.FlowInitializedObservable
import com.splendo.kaluga.architecture.observable.ObservableOptional
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import com.splendo.kaluga.architecture.viewmodel.BaseViewModel
import com.splendo.kaluga.hud.HUD
import com.splendo.kaluga.keyboard.FocusHandler
import com.splendo.kaluga.keyboard.KeyboardManager
import com.splendo.kaluga.logging.debug
import com.splendo.kaluga.resources.Image
import kotlinx.coroutines.flow.mapLatest
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

abstract class AbstractAccountViewModel(
    private val alertBuilder: AlertPresenter.Builder,
    val hudBuilder: HUD.Builder,
    keyboardManagerBuilder: KeyboardManager.Builder? = null,
    private val focusHandler: FocusHandler? = null,
    val navigator: SelectAccountRoutingNavigator
) : BaseViewModel(), KoinComponent {
    protected val userAuthService: UserAuthService by lazy { get() }
    protected val appVariant: AppVariant by lazy { get() }
    protected val targetStrings: TargetStrings by lazy { get() }

    /**
     * Created in the view model's own scope; without a builder this stays null and the keyboard
     * calls below do nothing.
     */
    private val keyboardManager: KeyboardManager? = keyboardManagerBuilder?.create(coroutineScope)
    abstract val imageLayers: List<Image>

    /**
     * Reading appVariant here forces its lazy Koin lookup during construction, so AppVariant must
     * already be registered.
     */
    val isChatButtonVisible = appVariant.isChatEnabled

    /**
     * True only while the routing state is VerifyEmail, and false until the navigator's flow first
     * emits.
     */
    val isEmailVerificationVisible: FlowInitializedObservable<Boolean> = navigator.routingState.mapLatest {
        when (it) {
            is SelectAccountRoutingNavigator.RoutingState.VerifyEmail -> true
            else -> false
        }
    }.toInitializedObservable(false, coroutineScope)

    fun onBackgroundPressed() {
        hideKeyboard()
    }

    /**
     * Does nothing unless both a focus handler and a keyboard manager exist.
     */
    fun showKeyboard() {
        if (focusHandler != null) {
            keyboardManager?.show(focusHandler)
        }
    }

    fun hideKeyboard() {
        keyboardManager?.hide()
    }

    /**
     * True only for a present value at least fieldMinLength long; for example, "ab" with a minimum
     * of 3 gives false, and an absent value is always false.
     */
    protected fun validateFieldFilled(
        fieldOptionalValue: ObservableOptional<String>,
        fieldMinLength: Int = 1
    ): Boolean =
        fieldOptionalValue is ObservableOptional.Value && fieldOptionalValue.value.length >= fieldMinLength

    /**
     * Suspends until the alert returns an action; comparing it with okAction only triggers the
     * debug log.
     */
    protected suspend fun showErrorMessage(title: String, message: String) {
        val okAction = Alert.Action(Strings.dialogButtonOk, Alert.Action.Style.POSITIVE)
        val builtAlert = alertBuilder.buildAlert(coroutineScope) {
            setTitle(title)
            setMessage(message)
            addActions(okAction)
        }

        if (builtAlert.show() == okAction) {
            debug("OK pressed")
        }
    }

    fun onBackPressed() {
        // Moving to Root also makes isEmailVerificationVisible emit false.
        navigator.navigate(SelectAccountRoutingNavigator.RoutingState.Root)
    }
    fun onChatPressed() {
        navigator.showChat()
    }
}
