/*
 * View model for an email verification screen. It exposes a tinted image stack and display strings
 * built from the given email, and handles two buttons. Next refreshes the user behind a HUD, then
 * either routes the parent navigator to the home root or shows an alert. Resend asks the auth
 * service to send the verification email again.
 */
package bike.x.shared.viewModels.authentication

import bike.x.shared.models.Strings
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.navigation.SelectAccountRoutingNavigator
import bike.x.shared.resources.Colors
import bike.x.shared.resources.Images
import bike.x.shared.service.UserAuthService
import bike.x.shared.util.safeInject

import com.splendo.kaluga.alerts.AlertPresenter
import com.splendo.kaluga.base.text.format
import com.splendo.kaluga.hud.HUD
import com.splendo.kaluga.hud.build
import com.splendo.kaluga.hud.presentDuring
import com.splendo.kaluga.logging.debug
import com.splendo.kaluga.resources.Image
import com.splendo.kaluga.resources.tinted

import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent

class EmailVerificationViewModel(email: String,
                                 alertBuilder: AlertPresenter.Builder,
                                 hudBuilder: HUD.Builder,
                                 navigator: SelectAccountRoutingNavigator): AbstractAccountViewModel(alertBuilder, hudBuilder, navigator = navigator), KoinComponent {

    /**
     * The first six layers are tinted primary and the last three black; each `!!` throws during
     * construction if tinting returns null.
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
    private val authService by safeInject<UserAuthService>()

    val title = Strings.verifyEmailTitle
    /**
     * The email is formatted into the subtitle once, at construction, so the text never changes
     * for this instance.
     */
    val text = Strings.verifyEmailSubtitleFormat.format(email)
    val nextButtonTitle = Strings.verifyEmailButtonTitle
    val resendEmailTitle = Strings.verifyEmailResendEmailTitle
    val resendEmailButtonTitle = Strings.verifyEmailResendEmailButtonTitle

    fun onNextPressed() {
        coroutineScope.launch {
            // Yields an error message while the email is still unverified, null once it is verified
            hudBuilder.build(coroutineScope).presentDuring {
                // The refresh must finish before isEmailVerified is read, otherwise the check
                // could see the user's earlier state.
                authService.refreshUser()
                debug("Is email verified: ${authService.isEmailVerified}")
                if (authService.isEmailVerified) {
                    // If parent is null, no navigation happens, but the block still yields null,
                    // so no alert is shown either.
                    navigator.parent?.navigate(HomeRoutingNavigator.RoutingState.Root)
                    null
                } else
                    Strings.verifyEmailNotVerified
            }?.let {
                // Runs only for a non-null result; the alert uses fixed strings and ignores the
                // returned value.
                showErrorMessage(Strings.verifyEmailTitle, Strings.verifyEmailNotVerified)
            }
        }
    }

    fun onResendEmailPressed() {
        coroutineScope.launch {
            // Runs in the view model's coroutine scope with no HUD and no message shown to the
            // user.
            authService.sendEmailVerification()
        }
    }
}
