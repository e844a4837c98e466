/*
 * Drives a create-account screen for one email on top of the shared authentication view model.
 * Name and password live in observable subjects, and their flows are combined into the create
 * button's enabled state. Pressing the button launches a coroutine in the view model's scope that
 * validates name, then password, and stops at the first failure. Valid values go to the inherited
 * handleAuthentication, and the authenticate override turns them into a user-creation call.
 */
package bike.x.shared.viewModels.authentication

import bike.x.shared.models.Strings
import bike.x.shared.models.data.User
import bike.x.shared.navigation.SelectAccountRoutingNavigator
import bike.x.shared.resources.Colors
import bike.x.shared.resources.Images
import com.splendo.kaluga.alerts.AlertPresenter
import com.splendo.kaluga.architecture.observable.ObservableOptional
import com.splendo.kaluga.architecture.observable.subjectOf
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import com.splendo.kaluga.base.text.format
import com.splendo.kaluga.hud.HUD
import com.splendo.kaluga.keyboard.FocusHandler
import com.splendo.kaluga.keyboard.KeyboardManager
import com.splendo.kaluga.resources.Image
import com.splendo.kaluga.resources.tinted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class CreateAccountViewModel(
    override val email: String,
    alertBuilder: AlertPresenter.Builder,
    hudBuilder: HUD.Builder,
    keyboardManagerBuilder: KeyboardManager.Builder,
    passwordFocusHandler: FocusHandler,
    navigator: SelectAccountRoutingNavigator
) : AuthenticateAccountViewModel(email, alertBuilder, hudBuilder, keyboardManagerBuilder, passwordFocusHandler, navigator) {

    companion object {
        /**
         * Serves as the minimum both for the button check and for validateFieldFilled, so any
         * non-empty name passes.
         */
        private const val NAME_MIN_LENGTH = 1
    }

    val name = subjectOf("")
    val phoneNumber = subjectOf("")
    override val imageLayers: List<Image> = listOf(
        Images.bikeBlob1.tinted(Colors.primary)!!,
        Images.bikeParts1.tinted(Colors.primary)!!
    )
    val title = Strings.createAccountTitle
    val text = Strings.createAccountSubtitleFormat.format(email)
    val namePlaceholder = Strings.createAccountNamePlaceholder
    val passwordPlaceholder = Strings.createAccountPasswordPlaceholder
    val phoneNumberPlaceholder = Strings.createAccountPhoneNumberPlaceholder
    val createAccountButtonTitle = Strings.createAccountButtonTitle
    /**
     * Starts false until both flows emit. For example, name "A" with a password of
     * PASSWORD_MIN_LENGTH characters gives true, while an empty name gives false whatever the
     * password.
     */
    val createAccountButtonEnabled = combine(password.stateFlow, name.stateFlow) { password, name ->
        password.length >= PASSWORD_MIN_LENGTH && name.length >= NAME_MIN_LENGTH
    }.toInitializedObservable(false, coroutineScope)

    fun onCreateAccountPressed() {
        coroutineScope.launch {
            // Delegated locals: every read fetches the current subject value
            val nameValue by name
            val passwordValue by password
            // The name is checked before the password, so only the first failing field's error
            // dialog is shown.
            if (!validateNameField(nameValue)) return@launch
            if (!validatePasswordField(passwordValue)) return@launch
            handleAuthentication(nameValue, passwordValue)
        }
    }

    override suspend fun authenticate(email: String, vararg fields: String): User? {
        // Fields are positional: index 0 is the name and index 1 the password, the order
        // onCreateAccountPressed passes them in.
        return userAuthService.createUser(fields[0], email, fields[1])
    }

    private suspend fun validateNameField(nameValue: ObservableOptional<String>): Boolean {
        val valid = validateFieldFilled(nameValue, NAME_MIN_LENGTH)
        if (!valid) {
            // Returns false after the dialog so the calling coroutine exits before authenticating.
            showErrorMessage(Strings.loginValidationDialogTitle, Strings.loginValidationNoName)
        }
        return valid
    }
}
