/*
 * Drives the home screen by turning the navigator's routing state into one visibility flag per
 * overlay, and by choosing the next route from permission, journey and sign-in state. At
 * construction it starts one of two routing loops, picked by whether the app runs standalone. Each
 * loop pushes its chosen route into the navigator, and that routing state then feeds back into the
 * visibility flags. Payment and auth deep links are parsed on the view model's scope. An auth link
 * signs the user in, and in companion mode its parking spot id steers the route. The timer service
 * runs only between onResume and onPause.
 */
package bike.x.shared.viewModels.home

import bike.x.shared.models.AppVariant
import bike.x.shared.models.Strings
import bike.x.shared.models.journey.ActiveJourneysStateRepo
import bike.x.shared.models.links.AuthorizationResponse
import bike.x.shared.models.links.PaymentSetupResponse
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.service.AuthUserState
import bike.x.shared.service.JourneysService
import bike.x.shared.service.ParkingSpotsService
import bike.x.shared.service.PaymentService
import bike.x.shared.service.PermissionsService
import bike.x.shared.service.ReservationsService
import bike.x.shared.service.TimerServiceManaged
import bike.x.shared.service.UserAuthService
import bike.x.shared.util.safeInject

import com.splendo.kaluga.alerts.Alert
import com.splendo.kaluga.alerts.AlertPresenter
import com.splendo.kaluga.alerts.buildAlert
import com.splendo.kaluga.architecture.observable.FlowInitializedObservable
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import com.splendo.kaluga.architecture.viewmodel.BaseViewModel
import com.splendo.kaluga.hud.HUD
import com.splendo.kaluga.links.Links
import com.splendo.kaluga.logging.debug
import com.splendo.kaluga.logging.info

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent
import org.koin.core.parameter.parametersOf

class HomeViewModel(
    val alertBuilder: AlertPresenter.Builder,
    val hudBuilder: HUD.Builder,
) : BaseViewModel(), KoinComponent {
    private val timerService: TimerServiceManaged by safeInject()
    val appVariant: AppVariant by safeInject()
    val navigator: HomeRoutingNavigator by safeInject()

    private val permissionsService: PermissionsService by safeInject()
    private val userAuthService: UserAuthService by safeInject()
    private val reservationsService: ReservationsService by safeInject()
    private val journeysService: JourneysService by safeInject()
    /**
     * The repository is resolved with this view model's coroutine context passed as its injection
     * parameter.
     */
    private val journeyChanges: ActiveJourneysStateRepo by safeInject { parametersOf(coroutineScope.coroutineContext) }
    private val parkingSpotsService: ParkingSpotsService by safeInject()
    private val paymentService: PaymentService by safeInject()
    private val linkBuilder: Links.Builder by safeInject()
    /**
     * Calling create here resolves the lazily injected link builder while the view model is being
     * constructed.
     */
    private val linksProvider = linkBuilder.create()

    val isProfileVisible: FlowInitializedObservable<Boolean> = navigator.routingState.mapLatest {
        it is HomeRoutingNavigator.RoutingState.Profile
    }.toInitializedObservable(false, coroutineScope)

    val isSelectAccountVisible = navigator.routingState.mapLatest {
        it is HomeRoutingNavigator.RoutingState.SelectAccount
    }.toInitializedObservable(false, coroutineScope)

    val isRedirectViewVisible = navigator.routingState.mapLatest {
        it is HomeRoutingNavigator.RoutingState.Redirect
    }.toInitializedObservable(false, coroutineScope)

    val isPermissionsViewVisible = navigator.routingState.mapLatest {
        it is HomeRoutingNavigator.RoutingState.Permissions
    }.toInitializedObservable(false, coroutineScope)

    /**
     * Each time the route becomes Root, this mapping clears the journey change repository as a
     * side effect before reporting true. The initial value is true, whereas most other flags here
     * start false.
     */
    val isToastViewVisible = navigator.routingState.mapLatest {
        it is HomeRoutingNavigator.RoutingState.Root
    }.mapLatest { visible ->
        if (visible) journeyChanges.removeAll()
        visible
    }.toInitializedObservable(true, coroutineScope)

    /**
     * Clears the journey change repository in the same way as the toast flag, here on every switch
     * into a ParkingSpot route.
     */
    val isParkingSpotVisible = navigator.routingState.mapLatest {
        it is HomeRoutingNavigator.RoutingState.ParkingSpot
    }.mapLatest { visible ->
        if (visible) journeyChanges.removeAll()
        visible
    }.toInitializedObservable(false, coroutineScope)

    val isActiveJourneyVisible = navigator.routingState.mapLatest {
        it is HomeRoutingNavigator.RoutingState.ActiveJourney
    }.toInitializedObservable(false, coroutineScope)

    /**
     * True when either list has items: for example, zero reservations and one active journey gives
     * true.
     */
    val isActivityBannerVisible = combine(
        reservationsService.activeReservations,
        journeysService.activeJourneys,
    ) { reservations, journeys ->
        reservations.isNotEmpty() || journeys.isNotEmpty()
    }.toInitializedObservable(false, coroutineScope)

    val isDamageReportVisible = navigator.routingState.mapLatest {
        it is HomeRoutingNavigator.RoutingState.DamageReport
    }.toInitializedObservable(false, coroutineScope)

    /**
     * Inverse check: the toolbar is hidden only on SelectAccount and shown on every other route.
     */
    val isToolbarViewVisible = navigator.routingState.mapLatest {
        it !is HomeRoutingNavigator.RoutingState.SelectAccount
    }.toInitializedObservable(true, coroutineScope)

    /**
     * Keeps the last ParkingSpot route even after navigation moves elsewhere, because other routes
     * are filtered out rather than mapped to null. Equal consecutive routes are not re-emitted.
     */
    val selectedParkingSpotState = navigator.routingState.filterIsInstance<HomeRoutingNavigator.RoutingState.ParkingSpot>()
        .distinctUntilChanged()
        .toInitializedObservable(null, coroutineScope)

    /**
     * Written by handleTokenAuthorization and read only by the companion-mode routing loop.
     */
    private val companionModeParkingSpotId = MutableStateFlow<String?>(null)

    val reportDamageState = navigator.routingState.filterIsInstance<HomeRoutingNavigator.RoutingState.DamageReport>()
        .toInitializedObservable(null, coroutineScope)

    private val paymentState = paymentService.state
    /**
     * Inverted so that true means at least one permission is missing. distinctUntilChanged stops
     * repeated equal values from re-running the routing combine.
     */
    private val shouldAskPermissions = permissionsService.areAllPermissionGranted
        .mapLatest { !it }
        .distinctUntilChanged()
    private val hasJourneys = journeyChanges.journeys.mapLatest { it.journeys.isNotEmpty() }.distinctUntilChanged()

    /**
     * Shared eagerly so handlePaymentLinksResponse can read the latest title synchronously. It
     * stays null until the payment state first emits a non-null value, and in that case the
     * generic error text is used.
     */
    private val paymentAlertTitle = paymentState.filterNotNull().mapLatest { it.paymentAlertTitle() }
        .stateIn(coroutineScope, SharingStarted.Eagerly, null)
    private val paymentAlertMessage = paymentState.filterNotNull().mapLatest { it.paymentAlertMessage() }
        .stateIn(coroutineScope, SharingStarted.Eagerly, null)
    val toastLabelText: String = Strings.mapSelectParkingSpotText

    init {
        coroutineScope.launch {
            // The routing mode is chosen once at construction. The launched collection runs for as
            // long as the view model's scope is active.
            when (appVariant.isStandAloneApp) {
                true -> observeNavigationEvents()
                false -> observeNavigationEventsCompanionMode()
            }
        }
    }

    override fun onResume(scope: CoroutineScope) {
        super.onResume(scope)
        // The timer is bound to the scope passed on resume and stopped on pause, so it only ticks
        // while the screen is resumed.
        this.timerService.start(scope)
    }

    override fun onPause() {
        super.onPause()
        this.timerService.stop()
    }

    fun handlePaymentLinksResponse(url: String) {
        coroutineScope.launch {
            // If the URL cannot be parsed into a PaymentSetupResponse the result is null and no
            // dialog appears. The response is only logged, and the dialog text comes from the
            // payment state instead.
            val response = linksProvider.handleIncomingLink(url, PaymentSetupResponse.serializer())
            if (response != null) {
                info("HomeViewModel.handleLinksResponse") { response.toString() }
                val title = paymentAlertTitle.value ?: Strings.paymentSetupErrorTitle
                val message = paymentAlertMessage.value ?: Strings.paymentSetupErrorMessage
                showDialog(title, message)
            }
        }
    }

    // Deeplink handlers
    fun handleAuthLink(url: String) {
        coroutineScope.launch {
            val response = linksProvider.handleIncomingLink(url, AuthorizationResponse.serializer())
            if (response != null) {
                handleTokenAuthorization(response)
            }
        }
    }

    private suspend fun handleTokenAuthorization(response: AuthorizationResponse) {
        // Any existing session is signed out first, so the token from the link replaces the
        // current user rather than sitting alongside it.
        if (userAuthService.isLoggedIn) {
            userAuthService.signOut()
        }
        val user = userAuthService.signInWithToken(response.token)
        // A failed token sign-in redirects to the expired-link view and leaves the stored parking
        // spot id unchanged.
        if (user == null) {
            navigator.navigate(HomeRoutingNavigator.RoutingState.Redirect(HomeRoutingNavigator.RoutingState.Redirect.RedirectState.DeeplinkExpired))
        } else {
            // Setting this value re-runs the companion routing combine, which opens this spot once
            // the user is logged in, permissions are granted and there are no active journeys.
            companionModeParkingSpotId.value = response.parkingSpotId
        }
    }

    // Helpers
    private suspend fun observeNavigationEvents() {
        // The combine re-evaluates whenever permissions, journeys or auth state emit. The
        // navigator's current and previous routes are read at that moment rather than observed as
        // inputs.
        combine(shouldAskPermissions, hasJourneys, userAuthService.authUserState) { askPermissions, hasJourneys, state ->
            val isShowingPermissions = navigator.routingState.value is HomeRoutingNavigator.RoutingState.Permissions
            val isPreviousStatePermissions = navigator.previousRoutingState.value is HomeRoutingNavigator.RoutingState.Permissions

            // True when the current route is Permissions but the route before it was not.
            val justReturningFromPermissions = isShowingPermissions && !isPreviousStatePermissions

            when (state) {
                is AuthUserState.NotLoggedIn -> when {
                    // Suspends until the parking spot flow gives its first value. Any value other
                    // than true sends a signed-out user to SelectAccount.
                    true == parkingSpotsService.hasParkingSpots.first() -> when {
                        askPermissions -> HomeRoutingNavigator.RoutingState.Permissions
                        else -> HomeRoutingNavigator.RoutingState.Root
                    }
                    // Without any parking spots, send the user to Select Account
                    else -> HomeRoutingNavigator.RoutingState.SelectAccount
                }
                else -> when {
                    // The order of the checks decides the route. An unverified LoggedIn user
                    // always gets SelectAccount, ahead of permissions. Example: verified,
                    // permissions granted, and still on Permissions coming from Root gives Root.
                    state is AuthUserState.LoggedIn && !userAuthService.isEmailVerified -> HomeRoutingNavigator.RoutingState.SelectAccount
                    askPermissions -> HomeRoutingNavigator.RoutingState.Permissions
                    justReturningFromPermissions -> navigator.previousRoutingState.value ?: HomeRoutingNavigator.RoutingState.Root
                    hasJourneys -> HomeRoutingNavigator.RoutingState.ActiveJourney
                    else   -> HomeRoutingNavigator.RoutingState.Root
                }
            }
        }.collectLatest { routing ->
            navigator.navigate(routing)
        }
    }

    private suspend fun observeNavigationEventsCompanionMode() {
        combine(
            shouldAskPermissions,
            hasJourneys,
            userAuthService.authUserState,
            companionModeParkingSpotId,
        ) { askPermissions, hasJourneys, state, parkingSpotId ->
            when {
                // In companion mode every state except LoggedIn lands on Root, whatever the
                // permissions or journeys.
                state !is AuthUserState.LoggedIn -> HomeRoutingNavigator.RoutingState.Root
                askPermissions -> HomeRoutingNavigator.RoutingState.Permissions
                hasJourneys -> HomeRoutingNavigator.RoutingState.ActiveJourney
                // Nothing here clears the id, so once journeys end the route returns to the spot
                // from the last auth link.
                parkingSpotId != null -> HomeRoutingNavigator.RoutingState.ParkingSpot(parkingSpotId)
                else -> HomeRoutingNavigator.RoutingState.Root
            }
        }.collectLatest { routing ->
            navigator.navigate(routing)
        }
    }

    private suspend fun showDialog(title: String, message: String) {
        val okAction = Alert.Action(Strings.dialogButtonOk, Alert.Action.Style.POSITIVE)

        // show suspends until the alert is dismissed and returns the chosen action. Only the OK
        // action is matched, and it is only logged.
        when (
            alertBuilder.buildAlert(coroutineScope) {
                setTitle(title)
                setMessage(message)
                addActions(okAction)
            }.show()
        ) {
            okAction -> debug("OK pressed")
        }
    }
}
