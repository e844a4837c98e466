/*
 * Backs the account screen by exposing fixed strings and colors, plus text observables that are
 * derived from the logged-in user flow and the last-journey flow. Each observable starts as an
 * empty string and is collected in the view model's coroutine scope. Pressing reset password shows
 * a confirmation alert, and its reset action launches resetPassword, which sends a reset email
 * while a HUD is shown. Back and chat presses hand straight off to the navigator.
 */
package bike.x.shared.viewModels.account

import bike.x.shared.models.AppVariant
import bike.x.shared.models.Strings
import bike.x.shared.navigation.ProfileRoutingNavigator
import bike.x.shared.resources.Colors
import bike.x.shared.service.JourneysService
import bike.x.shared.service.UserAuthService
import bike.x.shared.util.formatDate
import bike.x.shared.util.safeInject

import com.splendo.kaluga.alerts.Alert
import com.splendo.kaluga.alerts.AlertPresenter
import com.splendo.kaluga.alerts.buildAlert
import com.splendo.kaluga.architecture.observable.FlowInitializedObservable
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import com.splendo.kaluga.architecture.viewmodel.BaseViewModel
import com.splendo.kaluga.base.text.format
import com.splendo.kaluga.hud.HUD
import com.splendo.kaluga.hud.build
import com.splendo.kaluga.hud.presentDuring

import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent

class AccountViewModel(
    private val alertBuilder: AlertPresenter.Builder,
    private val hudBuilder: HUD.Builder,
    private val navigator: ProfileRoutingNavigator,
) : BaseViewModel(), KoinComponent {

    /**
     * The property initializers below read these services during construction, so they must be
     * resolvable when the view model is created.
     */
    private val authService: UserAuthService by safeInject()
    private val journeysService: JourneysService by safeInject()
    private val appVariant: AppVariant by safeInject()

    private val accountCreationDate =
        authService.loggedInUser.mapLatest { it.creationDate }
    /**
     * The last journey can be null, which gives a null date and, further down, an empty ride
     * label.
     */
    private val lastJourneyDate =
        journeysService.lastJourney.mapLatest { it?.updatedTimestampAsDate }

    val isChatButtonVisible = appVariant.isChatEnabled

    val title = Strings.accountTitleText
    val text = Strings.accountSubtitleText
    val resetPasswordButtonTitle = Strings.accountResetPasswordText

    val rowsDetailColor = Colors.onBackground3

    val footerTextColor = Colors.onBackground2

    val nameCaptionText = Strings.loginNamePlaceholder
    /**
     * An anonymous user shows the literal "Anonymous"; otherwise the label shows the display name,
     * or an empty string when the name is null.
     */
    val nameLabelText: FlowInitializedObservable<String> = authService.loggedInUser.mapLatest {
        if (it.isAnonymous) "Anonymous" else it.displayName.orEmpty()
    }.toInitializedObservable("", coroutineScope)

    val emailCaptionText = Strings.loginEmailPlaceholder
    val emailLabelText: FlowInitializedObservable<String> = authService.loggedInUser.mapLatest {
        it.email.orEmpty()
    }.toInitializedObservable("", coroutineScope)

    val phoneCaptionText = Strings.createAccountPhoneNumberPlaceholder
    val phoneLabelText: FlowInitializedObservable<String> = authService.loggedInUser.mapLatest {
        it.phoneNumber.orEmpty()
    }.toInitializedObservable("", coroutineScope)

    /**
     * A non-null creation date is formatted and inserted into accountCreatedDateFormat, while a
     * null date yields "".
     */
    val accountCreatedLabelText: FlowInitializedObservable<String> = accountCreationDate.mapLatest {
        if (it != null) Strings.accountCreatedDateFormat.format(it.formatDate()) else ""
    }.toInitializedObservable("", coroutineScope)

    val mostRecentRideLabelText: FlowInitializedObservable<String> =
        lastJourneyDate.mapLatest {
            if (it != null) Strings.accountLastRideFormat.format(it.formatDate()) else ""
        }.toInitializedObservable("", coroutineScope)

    fun onResetPasswordPressed() {
        // The alert is tied to coroutineScope, and showAsync is given an empty callback, so the
        // chosen action is handled only by the action lambdas.
        alertBuilder.buildAlert(coroutineScope) {
            setTitle(Strings.resetPasswordTitle)
            addActions(
                Alert.Action(Strings.resetPasswordButton, Alert.Action.Style.DEFAULT) {
                    // The action lambda is not suspending, so it launches a coroutine to call
                    // resetPassword.
                    coroutineScope.launch { resetPassword() }
                },
                Alert.Action(Strings.logoutDialogButtonCancel, Alert.Action.Style.CANCEL) {
                    // user cancelled, nothing to do
                },
            )
        }.showAsync { }
    }

    fun onBackPressed() {
        navigator.navigate(ProfileRoutingNavigator.RoutingState.Root)
    }

    fun onChatPressed() {
        navigator.showChat()
    }

    private suspend fun resetPassword() {
        // firstOrNull reads only the first emitted user and then stops collecting; if the flow
        // completes without emitting, no email is sent.
        val user = authService.loggedInUser.firstOrNull()

        user?.let {
            // The HUD stays visible only while the email request runs.
            hudBuilder.build(coroutineScope).presentDuring {
                try {
                    authService.sendPasswordResetEmail(it.email)
                } catch (e: Exception) {
                }
            }
        }
    }
}
