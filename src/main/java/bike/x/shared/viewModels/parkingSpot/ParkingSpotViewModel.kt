/*
 * Drives the screen for one parking spot. It turns the spot's flow from the spots service, the
 * user's location, geofence membership, reservations, active journeys and payment state into
 * observable labels and visibility flags. Most values are flatMapLatest, mapLatest or combine
 * chains off parkingSpotFlow, each wrapped as an initialized observable in the view model's
 * coroutineScope that shows a placeholder until its first emission. A collector started in init
 * moves the navigator to SetupPayment while payment is required but not valid, and back to
 * SelectBike once it is. Button presses map to routing states on the navigator or on its parent,
 * and back handling acts only in the stand-alone app variant.
 */
package bike.x.shared.viewModels.parkingSpot

import bike.x.shared.MR
import bike.x.shared.models.AppVariant
import bike.x.shared.models.data.BikeStatus
import bike.x.shared.models.data.ParkingSpot
import bike.x.shared.models.data.PaymentState
import bike.x.shared.models.data.Reservation
import bike.x.shared.models.data.User
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.navigation.ParkingSpotRoutingNavigator
import bike.x.shared.navigation.openMaps
import bike.x.shared.service.GeoParkingSpotService
import bike.x.shared.service.JourneysService
import bike.x.shared.service.LocationService
import bike.x.shared.service.ParkingSpotsService
import bike.x.shared.service.PaymentService
import bike.x.shared.service.UserAuthService
import bike.x.shared.util.asDistance
import bike.x.shared.util.distanceTo
import bike.x.shared.util.safeInject
import com.splendo.kaluga.architecture.observable.FlowInitializedObservable
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import com.splendo.kaluga.architecture.viewmodel.BaseViewModel
import com.splendo.kaluga.location.Location
import com.splendo.kaluga.resources.Image
import com.splendo.kaluga.resources.localized
import dev.icerock.moko.resources.desc.Resource
import dev.icerock.moko.resources.desc.ResourceFormatted
import dev.icerock.moko.resources.desc.StringDesc
import dev.icerock.moko.resources.desc.desc
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import kotlin.math.roundToInt

/**
 * Services are injected lazily through safeInject, and the properties below read them in
 * declaration order while the instance is being built.
 */
class ParkingSpotViewModel(val parkingSpotId: String, val navigator: ParkingSpotRoutingNavigator = ParkingSpotRoutingNavigator()) : BaseViewModel(), KoinComponent {

    private val authService: UserAuthService by safeInject()
    internal val geoParkingSpotService: GeoParkingSpotService by safeInject()
    private val locationService: LocationService by safeInject()
    private val parkingSpotsService: ParkingSpotsService by safeInject()
    private val paymentService: PaymentService by safeInject()
    private val appVariant: AppVariant by safeInject()
    private val journeyService: JourneysService by safeInject()

    /**
     * onBackPressed checks the same flag and does nothing when it is false, so the platform should
     * handle back itself in that case.
     */
    val shouldHandleBackPress = appVariant.isStandAloneApp

    @OptIn(ExperimentalCoroutinesApi::class)
    private val parkingSpotFlow: Flow<ParkingSpot> = parkingSpotsService.parkingSpot(parkingSpotId)

    /**
     * flatMapLatest cancels the geofence subscription for the previous spot whenever the spot flow
     * emits again, so only the latest spot's uid is watched.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    private val isInsideParkingSpot: Flow<Boolean> = parkingSpotFlow.flatMapLatest { parkingSpot ->
        geoParkingSpotService.isInside(parkingSpot.uid)
    }

    /**
     * The label stays an empty string until the spot flow first emits.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val nameLabelText = parkingSpotFlow.mapLatest { parkingSpot ->
        parkingSpot?.name ?: "-"
    }.toInitializedObservable("", coroutineScope)

    /**
     * Line breaks in the address are flattened so it fits one label, e.g. "line1\nline2" becomes
     * "line1, line2".
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val addressLabelText = parkingSpotFlow.mapLatest { parkingSpot ->
        parkingSpot?.address?.replace("\n", ", ") ?: "-"
    }.toInitializedObservable("", coroutineScope)

    @OptIn(ExperimentalCoroutinesApi::class)
    val descriptionLabelText = parkingSpotFlow.mapLatest { parkingSpot ->
        parkingSpot?.description ?: "-"
    }.toInitializedObservable("", coroutineScope)

    /**
     * combine waits until both the location and the spot have emitted, so the label is null until
     * then and also whenever the location is not a KnownLocation.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val distanceLabelText = locationService.currentLocation.combine(parkingSpotFlow) { location, parkingSpot ->
        if (location is Location.KnownLocation) distanceTo(parkingSpot, location) else null
    }.toInitializedObservable(null, coroutineScope)

    /**
     * Shared source for the reservation list, its visibility, its title and the count used by the
     * reservation limit.
     */
    private val _activeReservationsFlow: Flow<List<Reservation>> = parkingSpotFlow.flatMapLatest { parkingSpot ->
        parkingSpot?.reservationsListFlow ?: flowOf(listOf())
    }
    val activeReservations = _activeReservationsFlow.toInitializedObservable(listOf(), coroutineScope)

    val isReservationRowsViewVisible = _activeReservationsFlow.mapLatest { it.isNotEmpty() }.toInitializedObservable(false, coroutineScope)

    /**
     * The title depends on the list size: with 3 reservations it uses the formatted plural title
     * with 3, and with 1 or 0 it uses the single-item title.
     */
    val reservationsTitle = _activeReservationsFlow.mapLatest {
        (if (it.size > 1) StringDesc.ResourceFormatted(MR.strings.reservationsListRowTitle, it.size) else StringDesc.Resource(MR.strings.reservationsListRowItemTitle)).localized()
    }.toInitializedObservable("", coroutineScope)

    val isSelectBikeButtonVisible = isInsideParkingSpot.mapLatest { it }.toInitializedObservable(false, coroutineScope)
    val isSelectBikeViewVisible: FlowInitializedObservable<Boolean> = navigator.routingState.mapLatest { state ->
        state == ParkingSpotRoutingNavigator.RoutingState.SelectBike
    }.toInitializedObservable(false, coroutineScope)

    @OptIn(ExperimentalCoroutinesApi::class)
    private val availableBikesCount: Flow<Int> = parkingSpotFlow.flatMapLatest { parkingSpot ->
        parkingSpot?.availableBikesCount ?: flowOf(0)
    }

    private val activeJourneysCount = journeyService.activeJourneys.mapLatest {
        it.size
    }

    private val activeReservationsCount = _activeReservationsFlow.mapLatest {
        it.size
    }

    /**
     * Enabled needs at least one free bike and a total of journeys plus reservations strictly
     * below the variant's maximum, e.g. with a maximum of 2, one journey and one reservation give
     * 2, which is not below 2, so the button is disabled.
     */
    private val _isReservationButtonEnabled: Flow<Boolean> =
        combine(availableBikesCount, activeJourneysCount, activeReservationsCount) { availableBikesCount, activeJourneysCount, activeReservationsCount ->
            availableBikesCount != 0 && (activeJourneysCount + activeReservationsCount < appVariant.maxJourneysAndReservations)
        }

    /**
     * Shown only outside the spot (inside, bikes are selected instead). With zero free bikes it
     * still shows; it is hidden only when bikes are free but the journey and reservation limit has
     * been reached.
     */
    val isReservationButtonVisible = combine(isInsideParkingSpot, _isReservationButtonEnabled, availableBikesCount) { isInside, isEnabled, availableBikesCount ->
        !isInside && (isEnabled || availableBikesCount == 0)
    }.toInitializedObservable(false, coroutineScope)

    val isMultiReservationViewVisible = navigator.routingState.mapLatest {
        it == ParkingSpotRoutingNavigator.RoutingState.MultiReservation
    }.toInitializedObservable(false, coroutineScope)

    val bottomLabelText = isInsideParkingSpot.mapLatest {
        if (it) {
            MR.strings.inRangeLabel.desc().localized()
        } else {
            MR.strings.outOfRangeLabel.desc().localized()
        }
    }.toInitializedObservable("", coroutineScope)

    val isSetupPaymentVisible = navigator.routingState.mapLatest {
        it == ParkingSpotRoutingNavigator.RoutingState.SetupPayment
    }.toInitializedObservable(false, coroutineScope)

    @OptIn(ExperimentalCoroutinesApi::class)
    private val requiresPaymentInfo = authService.loggedInUser.flatMapLatest {
        // A logged-in user's own requirement applies. A logged-out user never needs payment info.
        if (it != null) {
            it.requiresPaymentInfo
        } else flowOf(false)
    }

    /**
     * True when payment info is needed and the payment state is not VALID.
     */
    private val requiresAndHasNoValidPayment: Flow<Boolean> = combine(requiresPaymentInfo, paymentService.state) { requirePaymentInfo, paymentState ->
        requirePaymentInfo && paymentState != PaymentState.VALID
    }
    /**
     * Eagerly starts collecting at once, and the initial true means a Select Bike press before the
     * first payment value routes to SetupPayment rather than SelectBike.
     */
    private val shouldShowSetupPaymentState = requiresAndHasNoValidPayment.stateIn(coroutineScope, SharingStarted.Eagerly, true)

    /**
     * Suspends until the spot flow emits once, then returns its current value; each call starts a
     * new collection in coroutineScope.
     */
    private suspend fun parkingSpotState(): StateFlow<ParkingSpot> = parkingSpotFlow.stateIn(coroutineScope)

    var thumbnail: Image? = null
        private set

    /**
     * The raw distance is rounded to a whole number before asDistance formats it, e.g. 152.6
     * becomes 153.
     */
    private fun distanceTo(parkingSpot: ParkingSpot, location: Location.KnownLocation) = location.distanceTo(parkingSpot.location.geoPoint).roundToInt().asDistance()

    /**
     * Kept after the property declarations, because initializers run in order and the collector
     * reads requiresAndHasNoValidPayment.
     */
    init {
        observeSetupPayment()
    }

    /**
     * It navigates only when the state has to change, so a repeated true or false emission causes
     * no extra navigation, and leaving SetupPayment always lands on SelectBike.
     */
    private fun observeSetupPayment() {
        coroutineScope.launch {
            requiresAndHasNoValidPayment.collect {
                if (it) {
                    if (!isSetupPayment(navigator)) {
                        navigator.navigate(ParkingSpotRoutingNavigator.RoutingState.SetupPayment)
                    }
                } else {
                    if (isSetupPayment(navigator)) {
                        navigator.navigate(ParkingSpotRoutingNavigator.RoutingState.SelectBike)
                    }
                }
            }
        }
    }

    /**
     * Reads the current routing value synchronously on the navigator it is given, not necessarily
     * this view model's.
     */
    internal fun isSetupPayment(navigator: ParkingSpotRoutingNavigator) = navigator.routingState.value is ParkingSpotRoutingNavigator.RoutingState.SetupPayment

    /**
     * Logged-out users are sent to account selection on the parent navigator. Logged-in users get
     * SetupPayment or SelectBike, chosen from the cached payment state at the moment of
     * navigation.
     */
    fun onSelectBikePressed() {
        if (authService.isLoggedIn) {
            navigator.navigate { if (shouldShowSetupPaymentState.value) ParkingSpotRoutingNavigator.RoutingState.SetupPayment else ParkingSpotRoutingNavigator.RoutingState.SelectBike }
        } else {
            navigator.parent?.navigate(HomeRoutingNavigator.RoutingState.SelectAccount)
        }
    }

    /**
     * The same login gate as Select Bike, but a logged-in user always opens the multi-reservation
     * view, and payment setup is not checked here.
     */
    fun onReserveBikePressed() {
        if (authService.isLoggedIn) {
            navigator.navigate(ParkingSpotRoutingNavigator.RoutingState.MultiReservation)
        } else {
            navigator.parent?.navigate(HomeRoutingNavigator.RoutingState.SelectAccount)
        }
    }

    /**
     * Launched in a coroutine because parkingSpotState suspends until a spot is available, so the
     * maps call waits for data instead of failing on an empty state.
     */
    fun onAddressLabelPressed() {
        coroutineScope.launch {
            parkingSpotState().value.apply {
                navigator.openMaps(location.geoPoint, name)
            }
        }
    }

    /**
     * In the stand-alone app, MultiReservation goes back to Root, and Root hands control to the
     * parent's Root. SelectBike returns to the parent's ActiveJourney when that was the parent's
     * previous state, otherwise to Root. States not listed are ignored.
     */
    fun onBackPressed() {
        val currentState = navigator.routingState.value
        val previousState = navigator.previousRoutingState.value
        val parentState = navigator.parent?.previousRoutingState?.value
        if (appVariant.isStandAloneApp) {
            when (currentState) {
                ParkingSpotRoutingNavigator.RoutingState.MultiReservation -> navigator.navigate(ParkingSpotRoutingNavigator.RoutingState.Root)
                ParkingSpotRoutingNavigator.RoutingState.Root -> navigator.parent?.navigate(HomeRoutingNavigator.RoutingState.Root)
                ParkingSpotRoutingNavigator.RoutingState.SelectBike -> {
                    if (parentState is HomeRoutingNavigator.RoutingState.ActiveJourney) {
                        navigator.parent?.navigate(parentState)
                    } else {
                        navigator.navigate(ParkingSpotRoutingNavigator.RoutingState.Root)
                    }
                }
                // Back to the multi reservation view if payment setup was opened from there, otherwise to the root
                ParkingSpotRoutingNavigator.RoutingState.SetupPayment -> navigator.navigate(previousState.takeIf { state -> state == ParkingSpotRoutingNavigator.RoutingState.MultiReservation } ?: ParkingSpotRoutingNavigator.RoutingState.Root)
                else -> Unit
            }
        }
    }
}
