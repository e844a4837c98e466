/*
 * Wraps a journey record and derives live flows from it: the bike, its lock and lock state, the
 * payment calculator built from the reservation's subscription, the ride status and the running
 * price. Each chained flow uses transformLatest or mapLatest, so a new upstream value cancels the
 * work built from the previous one. Finish, pause and resume read the first bike emitted and hand
 * off to JourneysService.
 */
package bike.x.shared.models.data

import bike.x.shared.service.BikesService
import bike.x.shared.service.JourneysService
import bike.x.shared.service.ReservationsService
import bike.x.shared.util.asDate
import bike.x.shared.viewModels.payment.JourneyPaymentCalculator

import com.google.firebase.Timestamp
import com.splendo.kaluga.base.utils.Date

import dev.gitlive.firebase.firestore.DocumentReference

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.transformLatest

import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class Journey(
    val data: JourneyData
) : KoinComponent {

    private val bikesService: BikesService = get()
    private val reservationsService: ReservationsService = get()
    private val journeysService: JourneysService = get()

    /**
     * Of these, only NoBikeException is raised in this file.
     */
    sealed class JourneyException : Exception() {
        object NoBikeException : JourneyException()
        object NoStatusException : JourneyException()
        data class NotValidStatusException(val status: JourneyStatus) : JourneyException()
    }

    sealed class JourneyStatus {
        object Pending : JourneyStatus()
        object Riding : JourneyStatus()
        object Paused : JourneyStatus()
        object Finished : JourneyStatus()
    }

    /**
     * Throws at construction if the record has no document ID.
     */
    val uid: String = data.documentID!!
    val bikeReference: DocumentReference = data.bike
    val creationTimestamp: Timestamp? = data.creationTimestamp
    val updatedTimestampAsDate: Date? = data.updatedTimestamp?.asDate
    val startParkingSpot: DocumentReference = data.startParkingSpot
    val endParkingSpot: DocumentReference? = data.endParkingSpot

    /**
     * Falls back to construction time when the record has no activation timestamp. For example,
     * activation at 10:00:00 and a call at 10:05:00 gives a duration of 300000 ms.
     */
    private val activationDate: Date = data.activationTimestamp?.asDate ?: Date.now()
    fun duration() = Date.now().millisecondSinceEpoch - activationDate.millisecondSinceEpoch

    /**
     * A null active field counts as inactive.
     */
    private val isActive: Boolean = data.active == true

    /**
     * Null lookups are dropped, so firstOrNull below returns null only if the lookup flow
     * completes without emitting a bike.
     */
    val bike: Flow<Bike> = bikesService.bikeByRef(bikeReference).filterNotNull()
    val lock = bike.transformLatest { emitAll(it.lock) }
    val lockState = lock.filterNotNull().transformLatest { emitAll(it.state) }
    /**
     * Chains bike, then reservation, then subscription, then payment configuration. A missing
     * subscription or a configuration with no entry for the bike's type yields no calculator
     * rather than a null. reservation is declared below this property but is only read when the
     * flow is collected, after construction.
     */
    val paymentCalculator: Flow<JourneyPaymentCalculator> = bike.transformLatest { bike ->
        emitAll(reservation.transformLatest { emitAll(it.subscription) }
            .transformLatest { subscription -> emitAll(subscription?.paymentConfiguration ?: flowOf(null)) }
            .mapLatest { paymentConfiguration ->
                paymentConfiguration?.let { configuration ->
                    configuration.get(bike.type)?.let { JourneyPaymentCalculator(it, configuration.currency) }
                }
            }.filterNotNull())
    }
    val reservation = reservationsService.reservationByRef(data.reservation).filterNotNull()

    /**
     * Emits only once a lock state arrives. Because isActive is fixed at construction, an inactive
     * journey maps every lock state to Finished.
     */
    val status = lockState.mapLatest { if (!isActive) JourneyStatus.Finished else it.toJourneyStatus() }
    /**
     * duration() is sampled only when a calculator is emitted, so the price does not rise with
     * elapsed time until a new calculator arrives.
     */
    val price = paymentCalculator.mapLatest { it.priceForInterval(duration()) }
    val priceText = paymentCalculator.mapLatest { it.priceForIntervalText(duration()) }

    /**
     * Receives this bike back
     * @param[parkingSpotId] The parking spot id ou le velo se stationne ['uid']
     * @param[isBikeDamaged] Le velo est t'il endommagé ?
     * */
    suspend fun finishAt(parkingSpotId: String, isBikeDamaged: Boolean = false, defect: String? = null) {
        // Suspends until a bike is emitted, then passes this journey and that bike to
        // JourneysService.
        val bike = bike.firstOrNull() ?: throw JourneyException.NoBikeException
        journeysService.finish(this, bike, parkingSpotId, isBikeDamaged, defect)
    }

    @Throws(JourneyException.NoBikeException::class)
    suspend fun pause() {
        val bike = bike.firstOrNull() ?: throw JourneyException.NoBikeException
        journeysService.pause(bike)
    }

    @Throws(JourneyException.NoBikeException::class)
    suspend fun resume() {
        val bike = bike.firstOrNull() ?: throw JourneyException.NoBikeException
        journeysService.resume(bike)
    }

    override fun toString(): String {
        return super.toString() + " (id: $uid bike: ${bikeReference.path} start: ${data.startParkingSpot.path})"
    }
}

/**
 * PENDING and WAITING_FOR_USER both count as Pending. The when has no else branch, so it must
 * cover every lock state.
 */
internal fun Lock.LockState.toJourneyStatus() = when(this){
    Lock.LockState.UNLOCKED -> Journey.JourneyStatus.Riding
    Lock.LockState.LOCKED -> Journey.JourneyStatus.Paused
    Lock.LockState.PENDING -> Journey.JourneyStatus.Pending
    Lock.LockState.WAITING_FOR_USER -> Journey.JourneyStatus.Pending
}
