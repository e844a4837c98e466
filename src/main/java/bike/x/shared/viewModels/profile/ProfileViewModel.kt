/*
 * Backs the profile screen. Static labels come from Strings and the app config, section visibility
 * follows the navigator's routing state, and the payment requirement follows the logged-in user.
 * Button handlers either route the navigator to a section, go up to the parent navigator, or start
 * the sign-out flow. Sign-out first checks for active journeys, then shows either a notice or a
 * confirmation alert whose destructive action signs out behind a HUD. Every flow is collected in
 * the view model's coroutineScope, so it lives only as long as the view model.
 */
package bike.x.shared.viewModels.profile

import bike.x.shared.models.AppConfig
import bike.x.shared.models.AppVariant
import bike.x.shared.models.Strings
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.navigation.ProfileRoutingNavigator
import bike.x.shared.navigation.ProfileRoutingNavigator.RoutingState.Account
import bike.x.shared.navigation.ProfileRoutingNavigator.RoutingState.Notifications
import bike.x.shared.navigation.ProfileRoutingNavigator.RoutingState.Payments
import bike.x.shared.navigation.ProfileRoutingNavigator.RoutingState.Root
import bike.x.shared.service.JourneysService
import bike.x.shared.service.UserAuthService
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
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent

class ProfileViewModel(
    private val alertBuilder: AlertPresenter.Builder,
    private val hudBuilder: HUD.Builder,
    val navigator: ProfileRoutingNavigator = ProfileRoutingNavigator()
) : BaseViewModel(), KoinComponent {

    // Resolved lazily from the root scope of Koin
    private val appConfig: AppConfig by lazy { getKoin().scopeRegistry.rootScope.get<AppConfig>() }
    /**
     * Although these are lazy, property initializers below read all four services
     * (isChatButtonVisible, appVersionLabelText, requiresPaymentInfo, hasJourneys), so each one is
     * resolved during construction and must already be registered in the root scope by then.
     */
    private val appVariant: AppVariant by lazy { getKoin().scopeRegistry.rootScope.get<AppVariant>() }
    private val authService: UserAuthService by lazy { getKoin().scopeRegistry.rootScope.get<UserAuthService>() }
    private val journeyService: JourneysService by lazy { getKoin().scopeRegistry.rootScope.get<JourneysService>() }

    /**
     * Read once at construction and not observable, so the screen won't see later changes to it.
     */
    val isChatButtonVisible = appVariant.isChatEnabled
    val title = Strings.profileTitleText
    val text = Strings.profileSubtitleText

    /**
     * The appConfig version is inserted into the appVersionFormat template.
     */
    val appVersionLabelText = Strings.appVersionFormat.format(appConfig.version)
    val accountLabelText = Strings.accountTitleText
    val accountDetailsLabelText = Strings.profileAccountSubtitleText
    val paymentLabelText = Strings.paymentTitleText
    val paymentDetailsLabelText = Strings.profilePaymentSubtitleText
    val notificationsLabelText = Strings.notificationsTitleText
    val notificationsDetailsLabelText = Strings.profileNotificationSubtitleText
    val detailsTextColor = "profile_view_settings_detail_color"
    val signOutButtonTitle = Strings.profileSignOutText

    /**
     * Until routingState first emits, each of these visibility flags reports false. Each section
     * shows in its own routing state; Root shows the overview.
     */
    val isAccountVisible: FlowInitializedObservable<Boolean> = navigator.routingState.mapLatest {
        when (it) {
            is Account -> true
            else -> false
        }
    }.toInitializedObservable(false, coroutineScope)

    val isPaymentsVisible: FlowInitializedObservable<Boolean> = navigator.routingState.mapLatest {
        when (it) {
            is Payments -> true
            else -> false
        }
    }.toInitializedObservable(false, coroutineScope)

    /**
     * Whenever loggedInUser emits a new user, transformLatest cancels collection of the previous
     * user's flow, so only the current user's requiresPaymentInfo values are forwarded; it reports
     * false until the first value arrives.
     */
    val requiresPaymentInfo: FlowInitializedObservable<Boolean> = authService.loggedInUser.transformLatest { currentLoggedInUser ->
        emitAll(currentLoggedInUser.requiresPaymentInfo)
    }.toInitializedObservable(false, coroutineScope)

    val isNotificationsVisible: FlowInitializedObservable<Boolean> = navigator.routingState.mapLatest {
        when (it) {
            is Notifications -> true
            else -> false
        }
    }.toInitializedObservable(false, coroutineScope)

    /**
     * A null journey list counts as no journeys, the same as an empty one, and
     * distinctUntilChanged drops repeated results.
     */
    private val hasJourneys: Flow<Boolean> = journeyService.activeJourneys.mapLatest {
        it?.isNotEmpty() == true
    }.distinctUntilChanged()

    fun onAccountPressed() {
        navigator.navigate(Account)
    }

    fun onPaymentPressed() {
        navigator.navigate(Payments)
    }

    fun onNotificationsPressed() {
        navigator.navigate(Notifications)
    }

    fun onSignOutPressed() {
        coroutineScope.launch {
            // first() takes the current value, suspending until activeJourneys has emitted. With
            // any journey active, sign-out is refused: only an OK notice is shown and its action
            // does nothing.
            if (hasJourneys.first()) {
                val alert = alertBuilder.buildAlert(coroutineScope) {
                    setMessage(Strings.logoutDialogActiveJourneyError)
                    addActions(Alert.Action(Strings.dialogButtonOk, Alert.Action.Style.POSITIVE) { })
                }
                alert.showAsync { }
            } else {
                val alert = alertBuilder.buildAlert(coroutineScope) {
                    setTitle(Strings.profileSignOutTitle)
                    addActions(
                        Alert.Action(Strings.logoutDialogButtonOk, Alert.Action.Style.DESTRUCTIVE) {
                            // The action callback is not a suspend function, so signOut runs in a
                            // newly launched coroutine; the cancel action does nothing.
                            coroutineScope.launch {
                                signOut()
                            }
                        },
                        Alert.Action(Strings.logoutDialogButtonCancel, Alert.Action.Style.CANCEL) { }
                    )
                }
                alert.showAsync { }
            }
        }
    }

    fun onClosePressed() {
        // If the navigator has no parent, the safe call skips navigation and pressing close has no
        // effect.
        navigator.parent?.navigate(HomeRoutingNavigator.RoutingState.Root)
    }

    fun onChatPressed() {
        navigator.showChat()
    }

    private suspend fun signOut() {
        // presentDuring keeps the HUD on screen while authService.signOut runs and dismisses it
        // once the call returns.
        hudBuilder.build(coroutineScope).presentDuring {
            authService.signOut()
        }
    }
}
