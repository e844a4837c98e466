/*
 * Drives a sign-in screen for a known email: it supplies the screen's texts and tinted artwork and
 * handles its two buttons. Sign-in reads the password, checks it with the inherited validation,
 * then passes it to the inherited authentication flow, which calls back into the authenticate
 * override. Forgot-password opens an alert whose confirm action resets the same email behind a
 * HUD. All work runs on the inherited coroutine scope.
 */
package bike.x.shared.viewModels.authentication

import bike.x.shared.models.Strings
import bike.x.shared.models.data.User
import bike.x.shared.navigation.SelectAccountRoutingNavigator
import bike.x.shared.resources.Colors
import bike.x.shared.resources.Images

import com.splendo.kaluga.alerts.Alert
import com.splendo.kaluga.alerts.AlertPresenter
import com.splendo.kaluga.alerts.buildAlert
import com.splendo.kaluga.base.text.format
import com.splendo.kaluga.hud.HUD
import com.splendo.kaluga.hud.presentDuring
import com.splendo.kaluga.hud.build
import com.splendo.kaluga.keyboard.FocusHandler
import com.splendo.kaluga.keyboard.KeyboardManager
import com.splendo.kaluga.resources.Image
import com.splendo.kaluga.resources.tinted

import kotlinx.coroutines.launch

class SignInViewModel(
    email: String,
    private val alertBuilder: AlertPresenter.Builder,
    hudBuilder: HUD.Builder,
    keyboardManagerBuilder: KeyboardManager.Builder,
    passwordFocusHandler: FocusHandler,
    navigator: SelectAccountRoutingNavigator
) : AuthenticateAccountViewModel(
    email,
    alertBuilder,
    hudBuilder,
    keyboardManagerBuilder,
    passwordFocusHandler,
    navigator
) {

    /**
     * The first six layers are tinted with the primary color and the last three black. Each !!
     * throws during construction if tinting yields null.
     */
    override val imageLayers: List<Image> = listOf(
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

    val title: String = Strings.signInTitle

    /**
     * The email passed at construction is filled into the subtitle format.
     */
    val text: String = Strings.signInSubtitleFormat.format(email)

    val passwordPlaceholder: String = Strings.signInPasswordPlaceholder

    val signInButtonTitle: String = Strings.signInButtonTitle

    val forgotPasswordButtonTitle: String = Strings.resetPasswordLink

    fun onForgotPasswordPressed() {
        alertBuilder.buildAlert(coroutineScope) {
            setTitle(Strings.resetPasswordTitle)
            addActions(
                Alert.Action(
                    Strings.resetPasswordButton,
                    Alert.Action.Style.DEFAULT
                ) {
                    // Launching on the scope keeps the alert's action callback non-suspending
                    // while the reset runs.
                    coroutineScope.launch {
                        resetPassword()
                    }
                },
                Alert.Action(
                    Strings.dialogButtonCancel,
                    Alert.Action.Style.CANCEL
                ) {}
            )
        }.showAsync {}
    }

    fun onSignInPressed() {
        coroutineScope.launch {
            // The password is read once, so the value that was validated is the same one sent.
            val passwordValue by password
            if (validatePasswordField(passwordValue)) {
                handleAuthentication(passwordValue)
            }
        }
    }

    override suspend fun authenticate(
        email: String,
        vararg fields: String
    ): User? = userAuthService.signIn(email, fields[0])

    internal suspend fun resetPassword() {
        // The HUD stays visible until the reset request returns.
        hudBuilder.build(coroutineScope).presentDuring {
            userAuthService.resetPassword(email)
        }
    }
}
