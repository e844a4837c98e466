/*
 * Tracks the signed-in user's journeys and runs the start, finish, pause and resume actions on
 * bikes. The journey flows follow the auth state through flatMapLatest, so a change of user
 * cancels the previous user's Firestore query and starts a new one. Starting a journey puts a
 * reservation (reused or new), a new journey, the bike's parking-spot removal and the
 * reservation's deactivation into one Firestore batch, and connects and unlocks the bike only
 * after that batch succeeds. Finishing locks and disconnects the bike before its batch, while
 * pause and resume only lock or unlock.
 */
package bike.x.shared.service

import bike.x.shared.models.BikeType
import bike.x.shared.models.data.Bike
import bike.x.shared.models.data.Journey
import bike.x.shared.models.data.JourneyData
import bike.x.shared.models.data.Reservation
import bike.x.shared.util.PerformActionState
import bike.x.shared.util.safeInject

import com.splendo.kaluga.logging.debug

import dev.gitlive.firebase.firestore.DocumentReference
import dev.gitlive.firebase.firestore.FieldValue
import dev.gitlive.firebase.firestore.timestampNow

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent

/**
 * Koin Injectable implementation of [JourneysService]
 */
internal class JourneysServiceImpl : JourneysService, KoinComponent {

    private val authService: UserAuthService by safeInject()
    private val firestoreService: FirestoreService by safeInject()
    private val reservationsService: ReservationsService by safeInject()
    private val subscriptionsService: SubscriptionsService by safeInject()

    /**
     * MainScope pairs a SupervisorJob with the main dispatcher, so one failed launch does not
     * cancel the others. The eager activeJourneys collection and every action run here, and
     * nothing in this class cancels the scope.
     */
    private val coroutineScope = MainScope()

    /**
     * Collection starts at construction, so readers see emptyList until the first query result for
     * the current auth state arrives.
     */
    override val activeJourneys: StateFlow<List<Journey>> =
        authService.authUserState.flatMapLatest { authUserState ->
            firestoreService.activeJourneysFor(authUserState)
        }.stateIn(coroutineScope, SharingStarted.Eagerly, emptyList())

    /**
     * This is a cold flow, so each collector runs its own query for the latest logged-in user.
     */
    override val lastJourney: Flow<Journey?> =
        authService.loggedInUser.flatMapLatest { user ->
            firestoreService.lastJourneyFor(user)
        }

    override val journeyChanges: Flow<FirestoreService.ActiveToRemovedDocuments<Journey>> =
        authService.loggedInUser.flatMapLatest { user ->
            firestoreService.journeyChangesFor(user)
        }

    override fun journeyById(journeyId: String): Flow<Journey?> {
        // The document is addressed by journeyId alone, under the Journeys category built with an
        // empty string.
        val reference = FirestoreService.Category.Journeys("").document(journeyId)
        // A snapshot with no data maps to null through journeyFromDocument.
        return firestoreService.fetchDocumentSnapshot<JourneyData>(reference)
            .mapLatest { it.journeyFromDocument() }
    }

    /**
     * The flow emits null while no active journey points at bikeId, and also before activeJourneys
     * has its first list.
     */
    override fun journeyForBike(bikeId: String): Flow<Journey?> =
        activeJourneys.mapLatest {
            it.journeyForBikeIn(bikeId)
        }

    override suspend fun start(bike: Bike, parkingSpotId: String) {
        // Runs in the service's scope, so it goes on when the caller is cancelled, and returns
        // when it completes; a failure reaches the caller. The actions below return once launched.
        coroutineScope.async {
            createReservationAndJourney(bike, parkingSpotId)
        }.await()
    }

    override suspend fun finish(
        journey: Journey,
        bike: Bike,
        parkingSpotId: String,
        bikeHadDefect: Boolean,
        bikeDefect: String?,
    ) {
        // finish returns as soon as the work is launched, so the caller learns neither of a
        // refused lock nor of a failed batch.
        coroutineScope.launch {
            finishAndRemoveJourney(journey, bike, parkingSpotId, bikeHadDefect, bikeDefect)
        }
    }

    override suspend fun pause(bike: Bike) {
        // pause and resume launch the same way, and the result of lock or unlock is not checked.
        coroutineScope.launch {
            pauseJourney(bike)
        }
    }

    override suspend fun resume(bike: Bike) {
        coroutineScope.launch {
            resumeJourney(bike)
        }
    }

    private suspend fun pauseJourney(bike: Bike) {
        debug("Pausing journey for $bike")

        bike.lock()
        debug("Locked")
    }

    private suspend fun resumeJourney(bike: Bike) {
        debug("Resuming journey for $bike")

        bike.unlock()
        debug("Unlocked")
    }

    private suspend fun createReservationAndJourney(bike: Bike, parkingSpotId: String) {
        debug("Starting journey for $bike")

        firestoreService.batch {
            // apply on the nullable value only logs it, printing null when nothing matched. A null
            // then falls through the elvis, and a new reservation is created and added to the
            // batch.
            val reservationData = findExistingReservationFor(parkingSpotId, bike.type)?.data
                .apply {
                    debug("Existing reservation $this")
                }
                ?: reservationsService.createReservationData(parkingSpotId,
                    bike.type).apply {
                    // No reservation yet: add a new active one to the batch
                    val newReservationReference = FirestoreService.Category.Reservations("").collection().document()
                    active = true
                    // Server timestamps go in as separate updates in the same batch. The local
                    // activation time comes from the device clock through timestampNow.
                    batch.set(newReservationReference, this, encodeDefaults = false)
                    batch.update(newReservationReference,
                        FirestoreService.Field.CREATION_TIMESTAMP.value to FieldValue.serverTimestamp())
                    batch.update(newReservationReference,
                        FirestoreService.Field.ACTIVATION_TIMESTAMP.value to FieldValue.serverTimestamp())
                    batch.update(newReservationReference,
                        FirestoreService.Field.ACTIVATION_TIMESTAMP_LOCAL.value to timestampNow())
                    batch.update(newReservationReference,
                        FirestoreService.Field.UPDATED_TIMESTAMP.value to FieldValue.serverTimestamp())
                    documentID = newReservationReference.id
                }
            debug("Using reservation for Journey: $reservationData")

            // createJourneyData reads the subscription and the user and may throw a
            // JourneyException, in which case commit is never reached.
            val journeyData = createJourneyData(
                reservationData.documentID!!,
                reservationData.parkingSpot,
                reservationData.subscription,
                bike,
            )

            // Add the journey as a new active document
            val newJourneyData = journeyData.copy()
            val journeyReference = FirestoreService.Category.Journeys("").collection().document()
            newJourneyData.active = true
            batch.set(journeyReference, newJourneyData, encodeDefaults = false)
            batch.update(journeyReference,
                FirestoreService.Field.CREATION_TIMESTAMP.value to FieldValue.serverTimestamp())
            batch.update(journeyReference,
                FirestoreService.Field.ACTIVATION_TIMESTAMP.value to FieldValue.serverTimestamp())
            batch.update(journeyReference,
                FirestoreService.Field.ACTIVATION_TIMESTAMP_LOCAL.value to timestampNow())
            batch.update(journeyReference,
                FirestoreService.Field.UPDATED_TIMESTAMP.value to FieldValue.serverTimestamp())

            // The bike leaves its parking spot
            val bikeData = bike.data.copy()
            val bikeReference = FirestoreService.Category.Bikes("").document(bikeData.documentID!!)
            batch.update(bikeReference, bikeData, encodeDefaults = false)
            batch.update(bikeReference,
                FirestoreService.Field.PARKING_SPOT.value to FieldValue.delete)
            batch.update(bikeReference,
                FirestoreService.Field.UPDATED_TIMESTAMP.value to FieldValue.serverTimestamp())

            // The used reservation becomes inactive
            val inactiveReservationData = reservationData.copy()
            val reservationReference =
                FirestoreService.Category.Reservations("").document(inactiveReservationData.documentID!!)
            inactiveReservationData.active = false
            batch.update(reservationReference, inactiveReservationData, encodeDefaults = false)
            batch.update(reservationReference,
                FirestoreService.Field.DEACTIVATION_TIMESTAMP.value to FieldValue.serverTimestamp())
            batch.update(reservationReference,
                FirestoreService.Field.DEACTIVATION_TIMESTAMP_LOCAL.value to timestampNow())
            batch.update(reservationReference,
                FirestoreService.Field.UPDATED_TIMESTAMP.value to FieldValue.serverTimestamp())

            commit()
            // The journey reference is the block's result when the commit succeeds.
            journeyReference
        }.also {
            // Nothing was written when the batch failed: the bike stays locked and the caller
            // gets the failure.
            if (it is PerformActionState.Failure<*>) throw it.exception ?: JourneyException.InternalError
        }
        // Connect and unlock happen only after the commit succeeded.
        bike.connect()
        debug("Connected")

        bike.unlock()
        debug("Unlocked")
    }

    private suspend fun findExistingReservationFor(
        parkingSpotId: String,
        bikeType: BikeType,
    ): Reservation? {
        // Only the first emission of the spot's reservations is read. When several match the bike
        // type, the first in list order wins, and an empty or finished flow gives null.
        return reservationsService.reservationsAt(parkingSpotId).firstOrNull()?.firstOrNull {
            it.bikeType == bikeType
        }
    }

    private suspend fun createJourneyData(
        reservationId: String,
        parkingSpotRef: DocumentReference,
        subscriptionRef: DocumentReference,
        bike: Bike,
    ): JourneyData {

        // The subscription, the merchant and the user are each read from the first emission of
        // their source. Each one that is missing raises its own JourneyException.
        val subscription = subscriptionsService.subscriptionByRef(subscriptionRef).firstOrNull()
            ?: throw JourneyException.CannotFindSubscription(reservationId)
        val bikeRef = FirestoreService.Category.Bikes("").document(bike.uid)
        // The merchant comes only from the subscription's first plan. An empty plan list counts as
        // having no merchant.
        val merchantRef = subscription.subscriptionPlan.firstOrNull()?.merchant
            ?: throw JourneyException.CannotFindMerchant(reservationId)
        val reservationRef = FirestoreService.Category.Reservations("").document(reservationId)
        val user = authService.loggedInUser.firstOrNull()
            ?: throw JourneyException.CannotFindUser

        // The user document is addressed by the signed-in user's uid.
        val userRef = FirestoreService.Category.Users.document(user.uid)

        debug("Journey to be created for $bike using $reservationId")
        return JourneyData(
            bike = bikeRef,
            merchant = merchantRef,
            startParkingSpot = parkingSpotRef,
            reservation = reservationRef,
            subscription = subscriptionRef,
            user = userRef
        )
    }

    /**
     * The subscription and merchant errors carry the reservation id. InternalError is thrown when
     * a failed batch reports no exception of its own.
     */
    sealed class JourneyException : Exception() {
        data class CannotFindSubscription(
            val reservationId: String,
        ) : JourneyException()

        data class CannotFindMerchant(val reservationId: String) : JourneyException()
        object CannotFindUser : JourneyException()
        object InternalError : JourneyException()
    }

    private suspend fun finishAndRemoveJourney(
        journey: Journey,
        bike: Bike,
        parkingSpotId: String,
        isBikeDamaged: Boolean,
        bikeDefect: String?,
    ) {
        debug("Finishing journey for $bike")
        // lock reports success as a Boolean. When it is false, nothing is disconnected or written,
        // and the journey stays active.
        if (!bike.lock()) {
            debug("Bike can't be locked at that time")
            return
        }

        debug("Locked")

        // Disconnecting happens before the batch, so a failed batch leaves the bike locked and
        // disconnected while its journey is still stored.
        bike.disconnect()
        debug("Disconnected")

        val parkingSpot = FirestoreService.Category.ParkingSpots("").document(parkingSpotId)
        // The batch writes are handed to the six-argument finishAndRemoveJourney with the batch
        // scope as receiver. Unlike start, this result is not checked.
        firestoreService.batch {
            finishAndRemoveJourney(this, journey, parkingSpot, isBikeDamaged, bike, bikeDefect)
        }
    }
}

/**
 * A missing snapshot gives a null journey rather than an empty one.
 */
private fun JourneyData?.journeyFromDocument(): Journey? = this?.let { Journey(it) }

/**
 * The journey riding the bike with [bikeId], if any.
 */
private fun List<Journey>.journeyForBikeIn(bikeId: String): Journey? = firstOrNull { it.bikeReference.id == bikeId }
