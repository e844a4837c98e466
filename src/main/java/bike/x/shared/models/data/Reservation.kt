package bike.x.shared.models.data

import bike.x.shared.models.BikeType
import bike.x.shared.models.TimeConstants
import bike.x.shared.service.ParkingSpotsService
import bike.x.shared.service.ReservationsService
import bike.x.shared.service.SubscriptionsService
import bike.x.shared.util.asDate
import com.splendo.kaluga.base.utils.Date
import dev.gitlive.firebase.firestore.DocumentReference
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.transformLatest
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * A reservation holds a parking spot the running user has reserved as well as the subscription that was used to reserve it.
 * One can cancel a reservation to release the parking spot.
 * For database access see ReservationsService and ReservationData
 * @param data The ReservationData object corresponding to this object
 */
class Reservation(val data: ReservationData) : KoinComponent {

    /**
     * Resolved from Koin at construction, so Koin must be started before any Reservation is
     * created.
     */
    private val parkingSpotsService: ParkingSpotsService = get()
    private val reservationsService: ReservationsService = get()
    private val subscriptionService: SubscriptionsService = get()

    val uid: String
    val parkingSpotReference: DocumentReference
    val bikeType: BikeType
    /**
     * A null active flag counts as inactive.
     */
    val active: Boolean = data.active == true
    val subscription: Flow<Subscription?>

    private val activationDate: Date
    private val reservationLifetime: Flow<Int>

    init {
        // Throws if the data has no documentID.
        this.uid = this.data.documentID!!
        this.parkingSpotReference = this.data.parkingSpot
        this.bikeType = BikeType(this.data.bikeType)
        this.subscription = this.subscriptionService.subscriptionByRef(this.data.subscription)
        // Without an activation timestamp the countdown starts when this object is built, so
        // rebuilding restarts it.
        this.activationDate = this.data.activationTimestamp?.asDate ?: Date.now()
        // Lifetime is in minutes, and is 0 with no subscription or plan, so timeLeft then returns
        // 0. Example: activated 10 minutes ago with a 15-minute lifetime leaves 300000 ms.
        this.reservationLifetime = this.subscription.transformLatest { emitAll(it?.subscriptionPlan ?: flowOf(null)) }.mapLatest { plan -> plan?.reservationLifetime ?: 0 }
    }

    /**
     * Each read builds a new flow, and null updates for the spot are skipped.
     */
    val parkingSpot
        get() = this.parkingSpotsService.parkingSpotByRef(this.parkingSpotReference).filterNotNull()

    /**
     * Calculates the time left until this reservation expires.
     * @return: number of milliseconds left, never negative
     */
    suspend fun timeLeft(): Long = (this.activationDate.millisecondSinceEpoch + this.reservationLifetime.first() * TimeConstants.MINUTE.milliseconds - Date.now().millisecondSinceEpoch).coerceAtLeast(0L)

    /**
     * Cancels this reservation.
     */
    suspend fun cancel() {
        this.reservationsService.cancelReservation(this)
    }

    override fun toString(): String {
        return super.toString() +
                " id " + this.uid +
                " at " + this.parkingSpotReference.path
    }
}
