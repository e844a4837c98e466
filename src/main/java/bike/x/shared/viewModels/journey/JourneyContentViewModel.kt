/*
 * A screen model for one active journey that turns live data into observables for its labels and
 * action button. It watches the journey looked up by id, the parking spots the geo service
 * reports, the logged-in user's payment requirement and the timer tick. Most values chain from one
 * journey flow through transformLatest, so a newer journey emission cancels the inner status, bike
 * or spot flow of the one before it. onButtonPressed reads the current status once and then
 * resumes, finishes or pauses the journey, or hands it to journeyRemover.
 */
package bike.x.shared.viewModels.journey

import bike.x.shared.models.AppVariant
import bike.x.shared.models.RectCorner
import bike.x.shared.models.Strings
import bike.x.shared.models.TimeConstants.HOUR
import bike.x.shared.models.TimeConstants.MINUTE
import bike.x.shared.models.TimeConstants.SECOND
import bike.x.shared.models.data.Journey
import bike.x.shared.models.journey.ActiveJourney
import bike.x.shared.models.journey.FinishedJourneysActions
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.navigation.JourneyRoutingNavigator
import bike.x.shared.resources.Colors
import bike.x.shared.resources.Images
import bike.x.shared.service.FoundParkingSpot
import bike.x.shared.service.GeoParkingSpotService
import bike.x.shared.service.JourneysService
import bike.x.shared.service.JourneysServiceImpl
import bike.x.shared.service.ParkingSpotsService
import bike.x.shared.service.TimerService
import bike.x.shared.service.UserAuthService
import bike.x.shared.util.TargetStrings
import bike.x.shared.util.safeInject

import com.splendo.kaluga.architecture.observable.FlowInitializedObservable
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import com.splendo.kaluga.architecture.observable.toUninitializedObservable
import com.splendo.kaluga.architecture.viewmodel.BaseViewModel
import com.splendo.kaluga.base.text.format

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent

/**
 * Each service is resolved through safeInject on first use, and every observable is built on this
 * model's coroutineScope.
 */
class JourneyContentViewModel(
    val activeJourney: ActiveJourney,
    val roundedCorners: List<RectCorner>,
    private val journeyRemover: FinishedJourneysActions,
    private val navigator: JourneyRoutingNavigator,
) : BaseViewModel(), KoinComponent {

    private val geoParkingSpotService by safeInject<GeoParkingSpotService>()
    private val journeysService: JourneysService by safeInject()
    internal val parkingSpotsService: ParkingSpotsService by safeInject()
    private val targetStrings by safeInject<TargetStrings>()
    internal val timerService: TimerService by safeInject()
    private val authService: UserAuthService by safeInject()
    private val appVariant: AppVariant by safeInject()

    private val journeyId: String = activeJourney.journeyId

    /**
     * Null results are dropped, so everything derived from journey waits until the service has the
     * journey.
     */
    internal val journey: Flow<Journey> = journeysService.journeyById(journeyId).filterNotNull()
    /**
     * status is itself a flow on each journey, so this follows the status of the newest journey
     * emitted.
     */
    private val journeyStatus: Flow<Journey.JourneyStatus> = journey.transformLatest { journey ->
        emitAll(journey.status)
    }
    private val bike = journey.transformLatest { journey ->
        emitAll(journey.bike)
    }
    private val foundParkingSpots =
        geoParkingSpotService.foundParkingSpots
    /**
     * A finished journey's duration follows only the journey itself; any other one is recomputed on
     * every timer tick.
     */
    private val duration: Flow<Long> =
        journeyStatus.transformLatest { journeyStatus ->
            when (journeyStatus) {
                is Journey.JourneyStatus.Finished -> emitAll(journey.mapLatest(durationFinished()))
                is Journey.JourneyStatus.Paused -> emitAll(combine(timerService.tick, journey, durationTicking()))
                is Journey.JourneyStatus.Riding -> emitAll(combine(timerService.tick, journey, durationTicking()))
                is Journey.JourneyStatus.Pending -> emitAll(combine(timerService.tick, journey, durationTicking()))
            }
        }
    /**
     * Looks up the journey's start parking spot by id, and a null backToOne counts as false.
     */
    private val isJourneyBackToOne = journey.transformLatest { journey ->
        emitAll(parkingSpotsService.parkingSpot(journey.startParkingSpot.id).mapLatest { it.backToOne })
    }.mapLatest { backToOne ->
        backToOne ?: false
    }

    /**
     * Being inside a parking spot means the geo service reports at least one found spot.
     */
    private val isInsideParkingSpot = foundParkingSpots.mapLatest {
        it.isNotEmpty()
    }

    /**
     * Only the first found spot counts; null when no spot was found.
     */
    private val firstFoundParkingSpot = foundParkingSpots.mapLatest {
        // Keeps only the first spot's id, so that spot is then fetched from parkingSpotsService.
        it.firstOrNull()?.parkingSpotId
    }.transformLatest {
        // A null id becomes flowOf(null), so combines that use this flow still get a value when no
        // spot is found.
        emitAll(it?.let { parkingSpotsService.parkingSpot(it) } ?: flowOf(null))
    }

    /**
     * Shows "" until the first non-null bike arrives, then that bike's localized type in upper
     * case.
     */
    internal val bikeLabelText: FlowInitializedObservable<String> =
        bike.filterNotNull()
            .mapLatest {
                it.type.localizedValue().uppercase()
            }.toInitializedObservable("", coroutineScope)
    internal val bikeText = activeJourney.bikeId
    internal val statusLabelText = Strings.journeyLabelStatus.uppercase()
    /**
     * A pending journey shows "-", which is also the initial value.
     */
    internal val statusText = journeyStatus.mapLatest {
        when (it) {
            is Journey.JourneyStatus.Finished -> Strings.journeyStatusFinished
            is Journey.JourneyStatus.Paused -> Strings.journeyStatusPaused
            is Journey.JourneyStatus.Riding -> Strings.journeyLabelStatusValue
            is Journey.JourneyStatus.Pending -> "-"
        }
    }.toInitializedObservable("-", coroutineScope)
    internal val durationLabelText = Strings.journeyLabelDuration.uppercase()
    /**
     * The text is rebuilt on every tick even when the duration has not changed. If
     * SECOND.milliseconds is 1000 and an hour is 3600 seconds, 3,725,000 ms gives 3725 s and
     * "01:02:05". The hours are never wrapped, and %02d is only a minimum width, so 100 hours
     * shows as "100:…".
     */
    private val _durationText = combine(timerService.tick, duration) { _, latestDuration ->
        val totalSeconds = latestDuration / SECOND.milliseconds
        "%02d:%02d:%02d".format(totalSeconds / HOUR.seconds, totalSeconds / MINUTE.seconds % HOUR.minutes, totalSeconds % MINUTE.seconds)
    }
    internal val durationText = _durationText.toInitializedObservable("", coroutineScope)
    /**
     * This feeds the same width calculation as the fee text below, so "01:02:05" becomes
     * "00:00:00".
     */
    private val maxWidthDurationText = _durationText.map {
        it.replaceDigitsWithZeros()
    }.toInitializedObservable("", coroutineScope)
    /**
     * Emits only once the logged-in user's payment requirement is known; until then the fee text
     * stays at its initial "". A new user cancels the previous user's flow.
     */
    private val requiresPaymentInfo = authService.loggedInUser.transformLatest {
        emitAll(it.requiresPaymentInfo)
    }
    /**
     * Maps every payment-requirement value to "", so the label stays empty once the requirement is
     * known.
     */
    internal val feeLabelText: FlowInitializedObservable<String> =
        requiresPaymentInfo.mapLatest {
            ""
        }.toInitializedObservable("", coroutineScope)
    /**
     * The three latest values are packed into a Triple so that transformLatest can pass them to a
     * new FeeTextLambda. Each new tick, journey or payment value cancels the previous fee flow.
     */
    private val _feeText = combine(
        timerService.tick,
        journey,
        requiresPaymentInfo
    ) { currentMillis, journey, requiresPaymentInfo ->
        Triple(currentMillis, journey, requiresPaymentInfo)
    }.transformLatest {
        val (currentMillis, journey, requiresPaymentInfo) = it
        emitAll(FeeTextLambda()(currentMillis, journey, requiresPaymentInfo))
    }
    internal val feeText: FlowInitializedObservable<String> = _feeText.toInitializedObservable("", coroutineScope)
    private val maxWidthFeeText = _feeText.map {
        it.replaceDigitsWithZeros()
    }.toInitializedObservable("", coroutineScope)

    /**
     * The button is off only while the journey is pending, which is also the one status
     * onButtonPressed ignores.
     */
    internal val isButtonEnabled = journeyStatus.mapLatest {
        when (it) {
            is Journey.JourneyStatus.Finished -> true
            is Journey.JourneyStatus.Paused -> true
            is Journey.JourneyStatus.Riding -> true
            is Journey.JourneyStatus.Pending -> false
        }
    }.toInitializedObservable(false, coroutineScope)
    /**
     * Compares the uid of the start spot, looked up by id, with the uid of the first found spot.
     * If both are null the result is true, but the button logic always checks isInsideParkingSpot
     * as well. firstOrNull suspends until the spot lookup emits.
     */
    private val isCorrectParkingSpot = journey.combine(firstFoundParkingSpot) { j, f ->
        val parkingSpot = parkingSpotsService.parkingSpot(j.startParkingSpot.id).firstOrNull()
        parkingSpot?.uid == f?.uid
    }

    internal val buttonTitle = combine(
        journeyStatus, isInsideParkingSpot, isCorrectParkingSpot, isJourneyBackToOne
    ) { journeyStatus, isInsideParkingSpot, isCorrectParkingSpot, isJourneyBackToOne ->
        when (journeyStatus) {
            is Journey.JourneyStatus.Finished -> Strings.buttonCloseLabel
            is Journey.JourneyStatus.Paused -> Strings.buttonPauseResume
            is Journey.JourneyStatus.Riding -> when {
                // Any found spot finishes a journey, a back-to-one journey only its start spot,
                // as finishOrPauseJourney decides.
                !isJourneyBackToOne && isInsideParkingSpot -> Strings.buttonFinishJourney
                // This branch covers back-to-one journeys: the button offers finishing only when
                // the found spot is the start spot.
                isInsideParkingSpot && isCorrectParkingSpot -> Strings.buttonFinishJourney
                else -> Strings.buttonPauseJourney
            }
            is Journey.JourneyStatus.Pending -> Strings.buttonConnecting
        }
    }.toInitializedObservable(Strings.buttonConnecting, coroutineScope)
    /**
     * Uses an uninitialized observable, and finished and pending journeys get a null icon.
     */
    internal val buttonIcon = combine(
        journeyStatus, isInsideParkingSpot, isCorrectParkingSpot, isJourneyBackToOne,
    ) { journeyStatus, isInsideParkingSpot, isCorrectParkingSpot, isJourneyBackToOne ->
        when (journeyStatus) {
            is Journey.JourneyStatus.Paused -> Images.resumeJourney
            is Journey.JourneyStatus.Riding -> when {
                !isJourneyBackToOne && isInsideParkingSpot -> Images.finishJourney
                isInsideParkingSpot && isCorrectParkingSpot -> Images.finishJourney
                else -> Images.pauseJourney
            }
            else -> null
        }
    }.toUninitializedObservable(coroutineScope)
    /**
     * Any status other than finished falls through to the spot checks, so a pending journey inside
     * a finishing spot also turns green. Paused is yellow only when finishing is not offered.
     */
    internal val buttonColor = combine(
        journeyStatus, isInsideParkingSpot, isCorrectParkingSpot, isJourneyBackToOne,
    ) { journeyStatus, isInsideParkingSpot, isCorrectParkingSpot, isJourneyBackToOne ->
        when (journeyStatus) {
            is Journey.JourneyStatus.Finished -> Colors.background
            else -> when {
                !isJourneyBackToOne && isInsideParkingSpot -> Colors.green
                isInsideParkingSpot && isCorrectParkingSpot -> Colors.green
                (journeyStatus is Journey.JourneyStatus.Paused) -> Colors.yellow
                else -> Colors.background
            }
        }
    }.toInitializedObservable(Colors.background, coroutineScope)
    /**
     * The title uses the background colour whenever buttonColor is green or yellow, and
     * onBackground otherwise.
     */
    internal val buttonTitleColor = combine(
        journeyStatus, isInsideParkingSpot, isCorrectParkingSpot, isJourneyBackToOne,
    ) { journeyStatus, isInsideParkingSpot, isCorrectParkingSpot, isJourneyBackToOne ->
        when (journeyStatus) {
            is Journey.JourneyStatus.Finished -> Colors.onBackground
            else -> when {
                !isJourneyBackToOne && isInsideParkingSpot -> Colors.background
                isInsideParkingSpot && isCorrectParkingSpot -> Colors.background
                (
                    journeyStatus is Journey.JourneyStatus.Paused
                    ) -> Colors.background
                else -> Colors.onBackground
            }
        }
    }.toInitializedObservable(Colors.onBackground, coroutineScope)
    /**
     * A paused journey always shows the resume text. Otherwise the text is the unlocked text when
     * no spot is found, or the finish text naming the first found spot.
     */
    internal val bottomText = combine(
        journeyStatus,
        firstFoundParkingSpot,
    ) { journeyStatus, firstSpot ->
        when (journeyStatus) {
            is Journey.JourneyStatus.Paused -> Strings.journeyResumeBottomText
            else -> when (firstSpot) {
                // The unlocked text comes from targetStrings by key, not from the shared Strings.
                null -> targetStrings.targetString("journey_unlocked_text")
                else -> Strings.journeyFinishBottomTextFormat.format(firstSpot.name)
            }
        }
    }.toInitializedObservable("", coroutineScope)

    /**
     * Each getter returns the same stored observable every time, so repeated calls share one
     * subscription source.
     */
    fun getBikeLabelText() = bikeLabelText
    fun getBikeText() = bikeText
    fun getStatusLabelText() = statusLabelText
    fun getStatusText() = statusText
    fun getDurationLabelText() = durationLabelText
    fun getDurationText() = durationText
    fun getMaxWidthDurationText() = maxWidthDurationText
    fun getFeeLabelText() = feeLabelText
    fun getFeeText() = feeText
    fun getMaxWidthFeeText() = maxWidthFeeText
    fun isButtonEnabled() = isButtonEnabled
    fun getButtonTitle() = buttonTitle
    fun getButtonIcon() = buttonIcon
    fun getButtonColor() = buttonColor
    fun getButtonTitleColor() = buttonTitleColor
    fun getBottomText() = bottomText

    fun onButtonPressed() {
        coroutineScope.launch {
            // Reads only the first status, waiting for one if none has arrived, and does nothing
            // if the flow completes empty.
            val status = journeyStatus.firstOrNull() ?: return@launch
            when (status) {
                is Journey.JourneyStatus.Paused -> resumeJourney()
                is Journey.JourneyStatus.Riding -> finishOrPauseJourney()
                is Journey.JourneyStatus.Finished -> journeyRemover.removeFinished(journeyId)
                is Journey.JourneyStatus.Pending -> Unit
            }
        }
    }

    private suspend fun finishOrPauseJourney() {
        // An InternalError is thrown only if the journey flow completes without emitting.
        val journey = journey.firstOrNull() ?: throw JourneysServiceImpl.JourneyException.InternalError
        val firstParkingSpot = firstFoundParkingSpot.firstOrNull()
        val isBackToOne = isJourneyBackToOne.firstOrNull()

        val shouldFinishJourney =
            when (firstParkingSpot?.uid) {
                null -> false
                else -> when (isBackToOne) {
                    true -> firstParkingSpot.uid == journey.startParkingSpot.id
                    else -> true
                }
            }

        if (shouldFinishJourney) {
            // With damage reports turned on, finishing is handed to the parent navigator's
            // DamageReport route with the spot uid instead of happening here. If there is no
            // parent, nothing happens.
            if (appVariant.isReportBrokenBikeEnabled) {
                navigator.parent?.navigate(
                    HomeRoutingNavigator.RoutingState.DamageReport(activeJourney, firstParkingSpot!!.uid)
                )
            } else {
                // shouldFinishJourney is true only when firstParkingSpot has a non-null uid, so
                // the !! here and above holds.
                journey.finishAt(firstParkingSpot!!.uid)
            }
        } else {
            journey.pause()
        }
    }

    private suspend fun resumeJourney() {
        val journey = journey.firstOrNull() ?: throw JourneysServiceImpl.JourneyException.InternalError
        journey.resume()
    }

    /**
     * The regex leaves 0 alone because it is already the target digit.
     */
    private val numbersRegex = Regex("[1-9]")

    // Turns every non-zero digit into 0, giving text of the widest width the value can take.
    internal fun String.replaceDigitsWithZeros(): String {
        // For example, "12.50" becomes "00.00", keeping every non-digit character.
        return replace(numbersRegex, "0")
    }
}
