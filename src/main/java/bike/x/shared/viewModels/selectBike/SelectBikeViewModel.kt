/*
 * Drives a screen where the user enters the number of a bike at one parking spot and then unlocks
 * it to start a journey. The raw input in _bikeNumber is matched against the spot's live bike
 * list, giving a three-way selection state. All notes, bottom, price and bike type texts and the
 * availability flags are derived from that state as observables with initial values. Lifecycle
 * calls keep the input trimmed to digits while resumed and show a back-to-one alert or the
 * keyboard. Pressing unlock marks the selection as pending, starts a journey with the matched bike
 * and then routes the parent navigator to the active journey.
 */
package bike.x.shared.viewModels.selectBike

import bike.x.shared.models.BikeType
import bike.x.shared.models.Strings
import bike.x.shared.models.data.Bike
import bike.x.shared.models.data.Journey
import bike.x.shared.models.data.ParkingSpot
import bike.x.shared.models.journey.ActiveJourneysStateRepo
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.navigation.ParkingSpotRoutingNavigator
import bike.x.shared.resources.Images
import bike.x.shared.service.JourneysService
import bike.x.shared.service.ParkingSpotsService
import bike.x.shared.service.SubscriptionsService
import bike.x.shared.service.UserAuthService
import bike.x.shared.viewModels.payment.ReservationPaymentCalculator

import com.splendo.kaluga.alerts.Alert
import com.splendo.kaluga.alerts.AlertPresenter
import com.splendo.kaluga.alerts.buildAlert
import com.splendo.kaluga.architecture.observable.FlowInitializedObservable
import com.splendo.kaluga.architecture.observable.StateFlowInitializedSubject
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import com.splendo.kaluga.architecture.observable.toInitializedSubject
import com.splendo.kaluga.architecture.viewmodel.BaseViewModel
import com.splendo.kaluga.keyboard.FocusHandler
import com.splendo.kaluga.keyboard.KeyboardManager
import com.splendo.kaluga.resources.Image

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class SelectBikeViewModel(
    val parkingSpotId: String,
    private val editTextFocusHandler: FocusHandler? = null,
    private val navigator: ParkingSpotRoutingNavigator,
    keyboardManagerBuilder: KeyboardManager.Builder,
    private val alertBuilder: AlertPresenter.Builder,
) : BaseViewModel(), KoinComponent {

    private val parkingSpotService: ParkingSpotsService by lazy { get<ParkingSpotsService>() }
    internal val subscriptionsService: SubscriptionsService by lazy { get<SubscriptionsService>() }
    private val journeysService: JourneysService by lazy { get<JourneysService>() }
    private val authService: UserAuthService by lazy { get<UserAuthService>() }

    private val parkingSpot: Flow<ParkingSpot> = parkingSpotService.parkingSpot(parkingSpotId)
    private val journeyChanges: ActiveJourneysStateRepo by lazy { get<ActiveJourneysStateRepo>() }
    /**
     * Switches to the bike list of the newest parking spot emission, dropping the list of any
     * earlier one.
     */
    private val availableBikes: Flow<List<Bike>> = parkingSpot.flatMapLatest { spot ->
        spot.bikesListFlow
    }

    /**
     * Tied to the view model scope and hidden again in onCleared.
     */
    private val keyboardManager: KeyboardManager = keyboardManagerBuilder.create(coroutineScope)

    /**
     * Holds the input-formatting collector started in onResume, so onPause can cancel it and a
     * later resume starts only one collector.
     */
    private var job: Job? = null

    /**
     * Unknown means no number is entered, NotAvailable means the number matches no bike at this
     * spot, and Available carries the matched bike.
     */
    internal sealed class BikeSelectionState {
        object Unknown : BikeSelectionState()
        object NotAvailable : BikeSelectionState()
        data class Available(val bike: Bike) : BikeSelectionState()
    }
    // Header
    val buttonIcon: Image = Images.unlocked
    val titleText = Strings.selectBikeConnectTitle
    val buttonTitle = Strings.selectBikeConnectButton
    val notAvailableText = Strings.selectBikeNotAvailableTitle

    /**
     * Holds the raw text the user typed. It is the single source for the bike match and every
     * derived text.
     */
    internal val _bikeNumber = MutableStateFlow("")

    val bikeNumber: StateFlowInitializedSubject<String> = _bikeNumber.toInitializedSubject(coroutineScope)

    /**
     * Numbers are compared as Long values, so input "0042" matches a bike whose uid is "42". Empty
     * input is filtered out, so this flow emits null only when a non-empty number has no match.
     */
    internal val bike: Flow<Bike?> = _bikeNumber.filter { it.isNotEmpty() }.combine(availableBikes) { number, bikes ->
        val selectedBikeNumber = number.toLongOrNull()
        bikes.firstOrNull {
            it.uid.toLongOrNull() == selectedBikeNumber
        }
    }
    /**
     * An empty number maps straight to Unknown without asking the bike list. Otherwise each match
     * result becomes Available or NotAvailable, and a new number restarts this mapping.
     */
    private val bikeSelectionState: Flow<BikeSelectionState> = _bikeNumber.flatMapLatest { bikeNumber ->
        bikeNumber.takeIf { it.isNotEmpty() }?.let {
            bike.map { selectedBike ->
                selectedBike?.let {
                    BikeSelectionState.Available(selectedBike)
                } ?: BikeSelectionState.NotAvailable
            }
        } ?: flowOf(BikeSelectionState.Unknown)
    }

    /**
     * This is true only for a back-to-one parking spot; a missing flag counts as false.
     */
    private val isBackToOne = parkingSpot.mapLatest { parkingSpotFetched ->
        parkingSpotFetched.backToOne == true
    }
    /**
     * Set by onUnlock and cleared only when starting the journey throws.
     */
    private val _isSelectionPending: MutableStateFlow<Boolean> = MutableStateFlow(false)

    /**
     * Only Available states reach this flow. The subscription is looked up for this spot and the
     * selected bike's type. Its payment configuration, or null without a subscription, is mapped
     * by the calculator instance built from that state, which is used as the mapping function.
     */
    private val paymentCalculator: Flow<ReservationPaymentCalculator?> = bikeSelectionState.filterIsInstance<BikeSelectionState.Available>().flatMapLatest { bikeState ->
        subscriptionsService.subscriptionForParkingSpot(parkingSpotId, bikeState.bike.type).flatMapLatest { it?.paymentConfiguration ?: flowOf(null) }.mapLatest(BikeSelectionPaymentCalculator(bikeState))
    }
    internal val notesText: FlowInitializedObservable<String> = bikeSelectionState.mapLatest {
        when(it) {
            is BikeSelectionState.Unknown -> Strings.selectBikeNotesUnknown()
            is BikeSelectionState.NotAvailable -> Strings.selectBikeNotesNotAvailable()
            is BikeSelectionState.Available -> Strings.selectBikeNotes()
        }
    }.toInitializedObservable("", coroutineScope)

    /**
     * Follows whichever user is logged in and switches to that user's flag.
     */
    val requiresPaymentInfo: FlowInitializedObservable<Boolean> = authService.loggedInUser.flatMapLatest { user ->
        user.requiresPaymentInfo
    }.toInitializedObservable(false, coroutineScope)

    /**
     * Null calculators are skipped, so each price text keeps its last value, or "" at first, when
     * the subscription has no payment configuration.
     */
    internal val startText = paymentCalculator.filterNotNull().mapLatest { it.startText }.toInitializedObservable("", coroutineScope)
    internal val intervalText = paymentCalculator.filterNotNull().mapLatest { it.intervalText }.toInitializedObservable("", coroutineScope)
    internal val dayText = paymentCalculator.filterNotNull().mapLatest { it.dayText }.toInitializedObservable("", coroutineScope)
    internal val startPriceText = paymentCalculator.filterNotNull().mapLatest { it.startPriceText }.toInitializedObservable("", coroutineScope)
    internal val intervalPriceText = paymentCalculator.filterNotNull().mapLatest { it.intervalPriceText }.toInitializedObservable("", coroutineScope)
    internal val dayPriceText = paymentCalculator.filterNotNull().mapLatest { it.dayPriceText }.toInitializedObservable("", coroutineScope)

    /**
     * Emits only for Available states, so the text of the last matched bike stays in place while
     * the number is edited or no longer matches.
     */
    internal val bikeTypeText: FlowInitializedObservable<String> = bikeSelectionState.filterIsInstance<BikeSelectionState.Available>().mapLatest {
        when(it.bike.type) {
            BikeType.STANDARD -> Strings.selectBikeCommonBike
            BikeType.E_BIKE -> Strings.selectBikeEBike
            else -> it.bike.type.localizedValue()
        }
    }.toInitializedObservable("", coroutineScope)

    internal val bottomText: FlowInitializedObservable<String> = bikeSelectionState.mapLatest {
        when (it) {
            is BikeSelectionState.Available -> Strings.selectBikeNotice
            is BikeSelectionState.NotAvailable -> Strings.selectBikeNotAvailableText
            is BikeSelectionState.Unknown -> ""
        }
    }.toInitializedObservable("", coroutineScope)

    internal val isSelectionPending = _isSelectionPending.toInitializedObservable(false, coroutineScope)

    /**
     * False both for Unknown and for Available.
     */
    val isSelectionUnavailable: FlowInitializedObservable<Boolean> = bikeSelectionState.mapLatest {
        it == BikeSelectionState.NotAvailable
    }.toInitializedObservable(false, coroutineScope)
    /**
     * Hides the keyboard as a side effect each time a matched bike is mapped, so the bike details
     * are not covered.
     */
    val isSelectionAvailable: FlowInitializedObservable<Boolean> = bikeSelectionState.mapLatest {
        (it is BikeSelectionState.Available).also { available ->
            if (available) {
                hideKeyboard()
            }
        }
    }.toInitializedObservable(false, coroutineScope)

    /**
     * Plain getters that expose the internal observables.
     */
    fun getNotesText() = notesText
    fun getStartText() = startText
    fun getIntervalText() = intervalText
    fun getDayText() = dayText
    fun getStartPriceText() = startPriceText
    fun getIntervalPriceText() = intervalPriceText
    fun getDayPriceText() = dayPriceText
    fun getBikeTypeText() = bikeTypeText
    fun getBottomText() = bottomText
    fun isSelectionPending() = isSelectionPending

    init {
        // Waits for the first parking spot emission. For back-to-one spots the keyboard is left to
        // the alert in showBackToOneAlert.
        showKeyboardIfNeeded()
    }

    override fun onResume(scope: CoroutineScope) {
        super.onResume(scope)
        showBackToOneAlert()
        // Writing the formatted value back makes the flow emit again. The second pass leaves the
        // value unchanged, so the loop stops. For example "12a345" becomes "1234" and then stays.
        job = coroutineScope.launch {
            _bikeNumber.collect { collectedNumber ->
                val formattedNumber = formatInput(collectedNumber)
                if (formattedNumber != collectedNumber) {
                    _bikeNumber.value = formattedNumber
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops formatting while paused. The alert check runs again on every resume.
        job?.cancel()
        job = null
    }

    override fun onCleared() {
        super.onCleared()
        keyboardManager.hide()
    }

    fun onSelectAndUnlockPressed() {
        coroutineScope.launch {
            try {
                unlockBikeAndStartJourney()
            } catch (e: Exception) {
                // Starting failed, so the bike can be selected and unlocked again.
                _isSelectionPending.value = false
                return@launch
            }
            // Waits for the journey repository's first report of a new addition before leaving
            // this screen. The pending flag is not reset on this path.
            journeyChanges.isNewAddition.first()
            navigator.parent?.navigate(HomeRoutingNavigator.RoutingState.ActiveJourney)
        }
    }

    fun onClosePressed() {
        // Returns to the active journey if the parent came from it. Otherwise, including when
        // there is no parent, the parking spot navigator goes back to its root.
        when (val previous = navigator.parent?.previousRoutingState?.value) {
            is HomeRoutingNavigator.RoutingState.ActiveJourney -> navigator.parent?.navigate(previous)
            else -> navigator.navigate(ParkingSpotRoutingNavigator.RoutingState.Root)
        }
    }

    private fun showBackToOneAlert() {
        coroutineScope.launch {
            // Suspends until the first parking spot arrives. It is null only if the flow completes
            // empty, and that counts as not back-to-one.
            val isBackToOneResult = isBackToOne.firstOrNull()
            if (isBackToOneResult == true) {
                val ok = Alert.Action(Strings.dialogButtonOk, Alert.Action.Style.POSITIVE)
                val alertDialog = alertBuilder.buildAlert(coroutineScope) {
                    setTitle(Strings.selectBikeBackToOneTitle)
                    setMessage(Strings.selectBikeBackToOneMessage)
                    addActions(ok)
                }
                // The keyboard is shown only after the user confirms with OK.
                if (alertDialog.show() == ok) {
                    showKeyboard()
                }
            }
        }
    }

    private fun showKeyboardIfNeeded() {
        coroutineScope.launch {
            val isBackToOneResult = isBackToOne.firstOrNull()
            if (isBackToOneResult != true) {
                showKeyboard()
            }
        }
    }

    private suspend fun unlockBikeAndStartJourney() {
        onUnlock()
        // Suspends until the entered number matches a bike. The exception is thrown only if the
        // flow completes without one, and the caller catches it to reset the pending flag.
        val bike = bike.filterNotNull().firstOrNull() ?: throw Journey.JourneyException.NoBikeException
        journeysService.start(bike = bike, parkingSpotId = parkingSpotId)
    }

    private fun onUnlock() {
        // This is set before the journey starts and reset only when the start fails.
        _isSelectionPending.value = true
    }

    private fun showKeyboard() {
        // Does nothing when no focus handler was given.
        editTextFocusHandler?.let { keyboardManager.show(it) }
    }

    private fun hideKeyboard() {
        editTextFocusHandler?.run { keyboardManager.hide() }
    }

    companion object {
        /**
         * Upper bound on digits kept by formatInput, so a longer entry is truncated rather than
         * rejected.
         */
        const val MAX_DIGITS = 4
        // Keeps only the ASCII digits and cuts the result to MAX_DIGITS characters.
        internal fun formatInput(input: String): String {
            return input.filter { it in '0'..'9' }.take(MAX_DIGITS)
        }
    }
}
