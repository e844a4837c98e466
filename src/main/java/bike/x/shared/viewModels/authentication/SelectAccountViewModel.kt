/*
 * Drives the account-selection screen, where the user enters an email and is routed to log in,
 * create an account, verify the email, or a sign-up redirect on the parent navigator. Visibility
 * flags come from the navigator's routing state and the parking-spots service, and each starts as
 * false until its flow emits. While the view model lives, it collects the logged-in user to
 * pre-fill the email in the stand-alone variant and to switch to the verify-email route. Next
 * validates the email, checks whether an account exists behind a HUD, and turns any Firebase
 * failure into an alert.
 */
package bike.x.shared.viewModels.authentication

import bike.x.shared.models.Strings
import bike.x.shared.models.data.User
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.navigation.SelectAccountRoutingNavigator
import bike.x.shared.resources.Images
import bike.x.shared.service.AuthUserState
import bike.x.shared.service.ParkingSpotsService
import com.google.firebase.FirebaseException
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.splendo.kaluga.alerts.AlertPresenter
import com.splendo.kaluga.architecture.observable.FlowInitializedObservable
import com.splendo.kaluga.architecture.observable.ObservableOptional
import com.splendo.kaluga.architecture.observable.SimpleInitializedSubject
import com.splendo.kaluga.architecture.observable.subjectOf
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import com.splendo.kaluga.hud.HUD
import com.splendo.kaluga.hud.build
import com.splendo.kaluga.hud.presentDuring
import com.splendo.kaluga.keyboard.FocusHandler
import com.splendo.kaluga.keyboard.KeyboardManager
import com.splendo.kaluga.logging.debug
import com.splendo.kaluga.resources.Image
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.launch

class SelectAccountViewModel(
    alertBuilder: AlertPresenter.Builder,
    hudBuilder: HUD.Builder,
    keyboardManagerBuilder: KeyboardManager.Builder,
    emailFocusHandler: FocusHandler,
    navigator: SelectAccountRoutingNavigator,
) : AbstractAccountViewModel(
    alertBuilder,
    hudBuilder,
    keyboardManagerBuilder,
    emailFocusHandler,
    navigator,
) {

    /**
     * Resolved from the Koin root scope on first access, which is during construction because
     * isCloseButtonVisible reads it.
     */
    private val parkingSpotsService by lazy { getKoin().scopeRegistry.rootScope.get<ParkingSpotsService>() }

    /**
     * Emits the user only in the LoggedIn state and null in any other state, so firstOrNull gives
     * null when nobody is logged in.
     */
    private val loggedInUser: Flow<User?> = userAuthService.authUserState.mapLatest { (it as? AuthUserState.LoggedIn)?.user }

    val email: SimpleInitializedSubject<String> = subjectOf("")

    override val imageLayers: List<Image> = listOf(Images.logo)
    val title = targetStrings.targetString("login_title")
    val text = Strings.selectAccountSubtitle
    val emailPlaceholder = Strings.selectAccountEmailAddressPlaceholder
    val nextButtonTitle = Strings.selectAccountNextButtonTitle

    val moreLoginOptionsTitle = Strings.selectAccountOtherAccountTitle

    /**
     * Recomputed on every routing change, so only one of the log-in and create-account flags can
     * be true at a time.
     */
    val isLogInVisible: FlowInitializedObservable<Boolean> = navigator.routingState
        .mapLatest { it is SelectAccountRoutingNavigator.RoutingState.LogIn }
        .toInitializedObservable(false, coroutineScope)
    val isCreateAccountVisible: FlowInitializedObservable<Boolean> = navigator.routingState
        .mapLatest { it is SelectAccountRoutingNavigator.RoutingState.CreateAccount }
        .toInitializedObservable(false, coroutineScope)
    val isCloseButtonVisible: FlowInitializedObservable<Boolean> = parkingSpotsService.hasParkingSpots
        .toInitializedObservable(false, coroutineScope)

    init {
        coroutineScope.launch {
            // Each emitted user is handled in turn, so the email field is overwritten whenever the
            // logged-in user changes.
            userAuthService.loggedInUser.collect {
                if (appVariant.isStandAloneApp) {
                    email.post(it.email)
                }

                if (showVerifyEmail) {
                    navigator.navigate(SelectAccountRoutingNavigator.RoutingState.VerifyEmail)
                }
            }
        }
    }

    /**
     * Re-evaluated on every read; the second check stops a repeat navigation when the navigator is
     * already on VerifyEmail.
     */
    private val showVerifyEmail get() = !userAuthService.isEmailVerified && !navigator.isVerifyEmail()

    private fun SelectAccountRoutingNavigator.isVerifyEmail() =
        routingState.value is SelectAccountRoutingNavigator.RoutingState.VerifyEmail

    /**
     * True only when the typed email matches the logged-in user's email and that email is
     * unverified; for example, with unverified user a@b typing a@b gives true, while typing c@d
     * gives false.
     */
    private suspend fun isLoggedInWithUnverifiedEmail(email: String): Boolean =
        !(email != loggedInUser.firstOrNull()?.email || userAuthService.isEmailVerified)

    fun onGooglePressed() {
        debug { "Google login pressed" }
    }

    fun onApplePressed() {
        debug { "Apple login pressed" }
    }

    fun onNextPressed() {
        coroutineScope.launch {
            val emailValue by email
            // On failure, validateLoginFields has already shown the invalid-email alert, so this
            // only stops.
            if (!validateLoginFields(emailValue)) return@launch

            if (isLoggedInWithUnverifiedEmail(emailValue.value)) {
                navigator.navigate(SelectAccountRoutingNavigator.RoutingState.VerifyEmail)
                return@launch
            }

            // presentDuring shows the HUD while the block runs and returns its result: null on
            // success or an error message, which the trailing run shows as an alert.
            hudBuilder.build(coroutineScope).presentDuring {
                try {
                    if (userAuthService.checkAccountExists(emailValue.value)) {
                        navigator.navigate(SelectAccountRoutingNavigator.RoutingState.LogIn)
                    } else {
                        if (appVariant.isStandAloneApp) {
                            navigator.navigate(SelectAccountRoutingNavigator.RoutingState.CreateAccount)
                        } else {
                            // When there is no parent navigator, no navigation happens and no
                            // error is shown.
                            navigator.parent?.navigate(
                                HomeRoutingNavigator.RoutingState.Redirect(
                                    HomeRoutingNavigator.RoutingState.Redirect.RedirectState.SignUpAttempt
                                )
                            )
                        }
                    }
                    null
                } catch (exception: FirebaseException) {
                    // Invalid credentials map to the invalid-email message, and every other
                    // Firebase error maps to the no-internet message.
                    when (exception) {
                        is FirebaseAuthInvalidCredentialsException -> Strings.loginValidationInvalidEmail
                        else -> Strings.dialogMessageNoInternet
                    }
                }
            }?.run {
                showErrorMessage(Strings.loginValidationDialogTitle, this)
            }
        }
    }

    fun onClosePressed() {
        navigator.parent?.navigate(HomeRoutingNavigator.RoutingState.Root)
    }

    /**
     * Returns the field check unchanged and shows the invalid-email alert whenever it is false.
     */
    private suspend fun validateLoginFields(emailValue: ObservableOptional<String>): Boolean = validateFieldFilled(emailValue, EMAIL_MIN_LENGTH).also { valid ->
        if (!valid) {
            showErrorMessage(Strings.loginValidationDialogTitle, Strings.loginValidationInvalidEmail)
        }
    }

    companion object {
        private const val EMAIL_MIN_LENGTH = 1
    }
}
