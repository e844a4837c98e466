/*
 * Base for account screens that sign in with an email plus one or more string fields. Subclasses
 * implement authenticate. handleAuthentication runs it behind a HUD and turns Firebase errors into
 * a dialog. On success it starts a separate coroutine that, unless the app is the standalone
 * variant, waits for the logged-in user and opens the first parking spot through the parent
 * navigator.
 */
package bike.x.shared.viewModels.authentication

import bike.x.shared.models.Strings
import bike.x.shared.models.data.User
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.navigation.ParkingSpotRoutingNavigator
import bike.x.shared.navigation.SelectAccountRoutingNavigator
import bike.x.shared.service.ParkingSpotsService
import bike.x.shared.util.toggle

import com.google.firebase.FirebaseException
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseAuthInvalidUserException
import com.google.firebase.auth.FirebaseAuthUserCollisionException
import com.splendo.kaluga.alerts.AlertPresenter
import com.splendo.kaluga.architecture.observable.ObservableOptional
import com.splendo.kaluga.architecture.observable.SimpleInitializedSubject
import com.splendo.kaluga.architecture.observable.subjectOf
import com.splendo.kaluga.hud.HUD
import com.splendo.kaluga.hud.build
import com.splendo.kaluga.hud.presentDuring
import com.splendo.kaluga.keyboard.FocusHandler
import com.splendo.kaluga.keyboard.KeyboardManager

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

import org.koin.core.component.inject

abstract class AuthenticateAccountViewModel(
    protected open val email: String,
    alertBuilder: AlertPresenter.Builder,
    hudBuilder: HUD.Builder,
    keyboardManagerBuilder: KeyboardManager.Builder,
    private val focusHandler: FocusHandler,
    navigator: SelectAccountRoutingNavigator
) : AbstractAccountViewModel(
    alertBuilder,
    hudBuilder,
    keyboardManagerBuilder,
    focusHandler,
    navigator
) {

    companion object {
        /**
         * Passed as the length argument to validateFieldFilled when checking the password.
         */
        const val PASSWORD_MIN_LENGTH = 8
    }

    val password: SimpleInitializedSubject<String> = subjectOf("")
    val showPassword: SimpleInitializedSubject<Boolean> = subjectOf(false)

    private val parkingSpotsService by inject<ParkingSpotsService>()

    fun onRevealPasswordPressed() {
        showPassword.toggle()
    }

    /**
     * Receives the email and the field values in the order they were given to
     * handleAuthentication. Returning null shows no error and triggers no navigation.
     */
    protected abstract suspend fun authenticate(email: String, vararg fields: String): User?

    protected suspend fun handleAuthentication(vararg fields: ObservableOptional.Value<String>) {
        // presentDuring shows the HUD while the block runs and returns the block's value. That
        // value is null on success or a null user, otherwise the message to show.
        val errorMessage = hudBuilder.build(coroutineScope).presentDuring {
            try {
                if (authenticate(email, *fields.map { it.value }.toTypedArray()) != null) {
                    onCompanionCredentialsLogin()
                }
                null
            } catch (firebaseError: FirebaseException) {
                // Too-many-requests shares the invalid-credentials message, and any other
                // FirebaseException is reported as no internet. Exceptions that are not
                // FirebaseException are not caught here.
                when (firebaseError) {
                    is FirebaseAuthUserCollisionException -> Strings.dialogMessageAccountAlreadyExists
                    is FirebaseAuthInvalidUserException -> Strings.dialogMessageInvalidUser
                    is FirebaseTooManyRequestsException,
                    is FirebaseAuthInvalidCredentialsException -> Strings.dialogMessageInvalidCredentials
                    else -> Strings.dialogMessageNoInternet
                }
            }
        }
        // Runs only after presentDuring has returned, so the dialog follows the HUD.
        errorMessage?.let {
            showErrorMessage(Strings.loginValidationDialogTitle, it)
        }
    }

    protected suspend fun validatePasswordField(passwordValue: ObservableOptional<String>): Boolean =
        validateFieldFilled(passwordValue, PASSWORD_MIN_LENGTH).apply {
            // apply hands back the validation result unchanged; the dialog is only a side effect
            // of a failed check.
            if (!this) {
                showErrorMessage(Strings.loginValidationDialogTitle, Strings.loginValidationNoPassword)
            }
        }

    private fun onCompanionCredentialsLogin() {
        // Launched rather than awaited, so handleAuthentication returns before any navigation
        // happens.
        coroutineScope.launch {
            if (appVariant.isStandAloneApp) {
                return@launch
            }

            // Wait for the logged-in user before reading the parking spots
            userAuthService.loggedInUser.first()
            // Takes only the first emitted list and its first spot; an empty list leaves the
            // screen in place.
            val parkingSpot = parkingSpotsService.parkingSpots
                .first()
                .firstOrNull()

            parkingSpot?.let {
                // A null parent means nothing navigates.
                navigator.parent?.navigate(
                    HomeRoutingNavigator.RoutingState.ParkingSpot(
                        it.uid,
                        ParkingSpotRoutingNavigator.RoutingState.Root
                    )
                )
            }
        }
    }
}
