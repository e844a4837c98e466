/*
 * Turns Firestore reservation documents into live reservation lists and single reservations, and
 * writes new or deactivated reservations. The list flows restart on every auth state change, wait
 * for the logged-in user, query the reservations collection by user (and, for a parking spot, by
 * that spot too), and keep only active reservations from each snapshot. Making reservations first
 * builds one data record per requested bike, which needs a subscription and a user, then writes
 * all of them in one batch and reads each created document back. The private helpers at the end
 * turn query listeners into streams of results and decode snapshots.
 */
package bike.x.shared.service

import bike.x.shared.interfaces.FirestoreIdentifiable
import bike.x.shared.models.BikeType
import bike.x.shared.models.data.Reservation
import bike.x.shared.models.data.ReservationData
import bike.x.shared.util.PerformActionState
import bike.x.shared.util.safeInject
import com.splendo.kaluga.logging.debug
import dev.gitlive.firebase.firestore.DocumentReference
import dev.gitlive.firebase.firestore.DocumentSnapshot
import dev.gitlive.firebase.firestore.Query
import dev.gitlive.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent

class ReservationsServiceImpl : ReservationsService,
    KoinComponent {

    private val authService: UserAuthService by safeInject()
    internal val firestoreService: FirestoreService by safeInject()
    private val subscriptionsService: SubscriptionsService by safeInject()
    /**
     * Lives as long as the service; cancelReservation launches into it, so the write is not
     * cancelled along with the caller's coroutine.
     */
    private val coroutineScope: CoroutineScope = MainScope()

    /**
     * Thrown by createReservationData; makeReservationsAt catches them and reports each one as a
     * failure instead of aborting.
     */
    sealed class ReservationException : Exception() {
        class CannotFindUser : ReservationException()
        class CannotFindSubscription : ReservationException()
    }

    /**
     * transformLatest cancels the running query listener whenever authUserState emits and starts a
     * new one. The auth value itself is not read; only the current logged-in user is used.
     */
    override val activeReservations: Flow<List<Reservation>> = authService.authUserState.transformLatest {

        suspend fun activeReservations(): Flow<List<Reservation>> {
            // Suspends until a non-null user appears; if the flow completes first, user and
            // userRef stay null and the where clause compares against null.
            val user = authService.loggedInUser.filterNotNull().firstOrNull()

            val userRef = user?.uid?.let {
                FirestoreService.Category.Users.document(it)
            }

            val collectionRef = FirestoreService.Category.Reservations("")

            // One query is passed, so subscribeCollection listens to it rather than to the whole
            // collection.
            val collectionQuery = listOf(collectionRef.where { FirestoreService.Field.USER.value equalTo userRef })

            // Every snapshot from the listener produces exactly one list, in arrival order.
            return subscribeCollection(collectionRef, *collectionQuery.toTypedArray())
                .flatMapConcat { result ->
                    flow {
                        // The document id is copied into documentID, so the Reservation can refer
                        // back to its document.
                        result.onSuccess { querySnapshot ->
                            querySnapshot
                                .documents
                                .map { snapshot ->
                                    snapshot.data<ReservationData>().also { reservationData ->
                                        reservationData.documentID = snapshot.id
                                    }
                                }
                                .map { Reservation(it) }
                                .filter { it.active }
                                .let {
                                    emit(it)
                                }
                        }.onFailure {
                            // The listener ends after a failure, so this empty list stays in place
                            // until authUserState emits again.
                            emit(emptyList())
                        }
                    }
                }
        }

        emitAll(activeReservations())
    }

    override fun reservationByRef(reservationRef: DocumentReference): Flow<Reservation> =
        reservationById(reservationRef.id)

    override fun reservationById(reservationId: String): Flow<Reservation> {
        val docSnapshotFlow: Flow<DocumentSnapshot?> =
            firestoreService.fetchDocumentSnapshot(
                FirestoreService.Category.Reservations("").document(reservationId)
            )

        // checkNotNull throws IllegalStateException for a null snapshot, which ends the returned
        // flow with that error.
        return docSnapshotFlow.mapLatest { snapshot ->
            val documentSnapshot = checkNotNull(snapshot)
            val reservationData = documentSnapshot.data<ReservationData>()
            reservationData.documentID = documentSnapshot.id
            Reservation(reservationData)
        }
    }

    /**
     * Same pattern as activeReservations, but both conditions go into one where clause, so only
     * this user's reservations at this spot match.
     */
    override fun reservationsAt(parkingSpotId: String): Flow<List<Reservation>> =
        FirestoreService.Category.ParkingSpots("")
            .document(parkingSpotId)
            .let { parkingSpotRef ->
                authService.authUserState.transformLatest {
                    suspend fun activeReservations(): Flow<List<Reservation>> {
                        val user = authService.loggedInUser.filterNotNull().firstOrNull()

                        val userRef = user?.uid?.let {
                            FirestoreService.Category.Users.document(it)
                        }

                        val collectionRef = FirestoreService.Category.Reservations("")

                        val collectionQuery = listOf(
                            collectionRef.where {
                                (FirestoreService.Field.USER.value equalTo userRef) and
                                        (FirestoreService.Field.PARKING_SPOT.value equalTo parkingSpotRef)
                            }
                        )

                        return subscribeCollection(
                            collectionRef,
                            *collectionQuery.toTypedArray()
                        )
                            .flatMapConcat { querySnapshotResult ->
                                flow {
                                    // model yields an empty list for a failed result, matching the
                                    // empty list emitted by activeReservations.
                                    querySnapshotResult
                                        .model<ReservationData, Reservation> { item ->
                                            Reservation(item)
                                        }
                                        .filter { reservation ->
                                            reservation.active
                                        }
                                        .let {
                                            emit(it)
                                        }
                                }
                            }
                    }
                    emitAll(activeReservations())
                }
            }

    /**
     * Example: {A to 2, B to 0} drops B and calls createReservationData twice for A. If one call
     * throws, the result holds that failure first, followed by one Success for the single
     * reservation written in the batch.
     */
    override suspend fun makeReservationsAt(
        parkingSpotId: String,
        bikes: Map<BikeType, Int>
    ): List<PerformActionState<Reservation>> {

        val mutableResultsList = mutableListOf<PerformActionState<Reservation>>()

        // Create reservation data for each requested bike and pool them together into one batch
        // create request; data that cannot be created is reported as a failure
        val reservationParts = bikes
            .filterValues {
                // A count of zero or less requests no reservations for that bike type.
                it > 0
            }
            .map { bikeValue ->
                (1..bikeValue.value)
                    .mapNotNull {
                        // Each bike gets its own call, so one missing subscription or user turns
                        // into one failure per requested bike.
                        try {
                            createReservationData(parkingSpotId, bikeValue.key)
                        } catch (exception: Exception) {
                            mutableResultsList +=
                                PerformActionState.Failure<Reservation>(
                                    exception = exception
                                )
                            null
                        }
                    }
            }
            .flatten()

        // A failed batch adds one Failure with no exception, whatever the item count. For example,
        // three requested bikes and a failed write give a list with one entry.
        val createdResults: List<PerformActionState<Reservation>> =
            when (val result = createReservations(reservationParts)) {
                is PerformActionState.Success -> result.value.map { documentReference ->
                    val snapshot = documentReference.get()
                    val reservationData = snapshot.data<ReservationData>()
                    reservationData.documentID = snapshot.id
                    PerformActionState.Success(Reservation(reservationData))
                }
                is PerformActionState.Failure -> listOf(PerformActionState.Failure<Reservation>())
            }
        // Creation failures stay at the front and batch results follow, so positions do not map
        // back to particular bikes.
        mutableResultsList.addAll(createdResults)

        debug("Created $mutableResultsList")
        return mutableResultsList.toList()
    }

    override suspend fun cancelReservation(reservation: Reservation) {
        // The launch returns right away, so the caller resumes before the batch runs and does not
        // see its outcome.
        coroutineScope.launch {
            firestoreService.batch {
                // deactivate gets a copy of the data, so the reservation held by the caller is not
                // handed over itself.
                deactivate(FirestoreService.Category.Reservations(""), reservation.data.copy())
            }
            debug("Cancelled $reservation")
        }
    }

    override suspend fun createReservationData(
        parkingSpotId: String,
        bikeType: BikeType
    ): ReservationData {
        // Only the first subscription emitted for this spot and bike type is used; if there is
        // none, CannotFindSubscription is thrown.
        val subscription =
            subscriptionsService.subscriptionForParkingSpot(parkingSpotId, bikeType).firstOrNull()
        val subscriptionUid =
            subscription?.uid ?: throw ReservationException.CannotFindSubscription()

        // Unlike the list flows, this does not wait for a non-null user: a null first value throws
        // CannotFindUser.
        val user = authService.loggedInUser.firstOrNull()
        val userUid = user?.uid ?: throw ReservationException.CannotFindUser()

        val parkingSpotRef = FirestoreService.Category.ParkingSpots("").document(parkingSpotId)
        // The subscription reference is built inside the user's Subscriptions category, keyed by
        // the user's uid.
        val subscriptionRef = FirestoreService.Category.Subscriptions(userUid)
            .document(subscriptionUid)

        val userRef = FirestoreService.Category.Users.document(userUid)

        debug(
            "Reservation to be created with parking spot ${parkingSpotRef.path}, bike type $bikeType, " +
                    "subscription ${subscriptionRef.path} and user ${userRef.path}"
        )

        return ReservationData(
            parkingSpot = parkingSpotRef,
            bikeType = bikeType.type,
            subscription = subscriptionRef,
            user = userRef
        )
    }

    /**
     * All records go into one batch, so they are written together; the batch returns the created
     * references in the same order as the items.
     */
    private suspend fun createReservations(
        items: List<ReservationData>
    ): PerformActionState<List<DocumentReference>> =
        firestoreService.batch {
            items.map { reservationData ->
                create(FirestoreService.Category.Reservations(""), reservationData)
            }
        }
}

/**
 * Every snapshot of each query (of the whole collection without one) as a result; a failing
 * listener gives one failure and ends.
 */
private fun subscribeCollection(
    category: FirestoreService.Category,
    vararg queries: Query
): Flow<Result<QuerySnapshot>> = queries.ifEmpty { arrayOf(category.collection()) }
    .map { query -> query.snapshots.map { Result.success(it) }.catch { emit(Result.failure(it)) } }
    .merge()

/**
 * The documents of a successful snapshot decoded into T and transformed; none for a failure.
 */
private inline fun <reified T, R> Result<QuerySnapshot>.model(transform: (T) -> R): List<R> =
    getOrNull()?.documents?.map { snapshot ->
        transform(snapshot.data<T>().also { (it as? FirestoreIdentifiable)?.documentID = snapshot.id })
    }.orEmpty()
