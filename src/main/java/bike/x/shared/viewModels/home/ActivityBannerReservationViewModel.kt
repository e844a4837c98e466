/*
 * Drives the activity banner for the user's active reservations at one parking spot. The shared
 * active-reservation stream is narrowed to this spot and feeds both the title and, together with
 * the timer's ticks, the countdown; the spot's own stream supplies its name. Every output is an
 * initialized observable tied to the view model's coroutineScope, starting from a placeholder
 * until its source emits.
 */
package bike.x.shared.viewModels.home

import bike.x.shared.models.Strings
import bike.x.shared.models.data.Reservation
import bike.x.shared.service.ParkingSpotsService
import bike.x.shared.service.ReservationsService
import bike.x.shared.service.TimerService
import bike.x.shared.util.asDuration
import bike.x.shared.viewModels.parkingSpot.ReservationsTitle
import com.splendo.kaluga.architecture.observable.FlowInitializedObservable
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.mapLatest
import org.koin.core.component.KoinComponent

class ActivityBannerReservationViewModel(
    val parkingSpotId: String,
    isSelected: Flow<Boolean>,
    onSelected: (AbstractActivityBannerViewModel) -> Unit
) : AbstractActivityBannerViewModel(
    isSelected,
    onSelected
), KoinComponent {

    // Services are resolved lazily from the root Koin scope
    private val reservationsService: ReservationsService by lazy { getKoin().scopeRegistry.rootScope.get() }
    /**
     * All three lazy services are read by property initializers below, so each one is resolved
     * while the view model is being constructed.
     */
    private val parkingSpotsService: ParkingSpotsService by lazy { getKoin().scopeRegistry.rootScope.get() }
    /**
     * timeLabelText combines ticks with the reservations: e.g. 5 and 2 minutes left show the
     * 2-minute one, and an empty list gives null. It stays null until both flows have emitted.
     */
    private val timerService: TimerService by lazy { getKoin().scopeRegistry.rootScope.get() }

    /**
     * Example: reservations at spots A, B and A, with parkingSpotId A, keep the two at A.
     */
    private val reservations: Flow<List<Reservation>> = reservationsService.activeReservations.mapLatest { reservations ->
        reservations.filter { it.parkingSpotReference.id == parkingSpotId }
    }

    // Reservation rows are selected by their parking spot id
    override val uid: String = parkingSpotId
    override val titleLabelText: FlowInitializedObservable<String> = reservations.mapLatest { ReservationsTitle(it) }.toInitializedObservable("", coroutineScope)

    val nameLabelText: FlowInitializedObservable<String?> = parkingSpotsService.parkingSpot(parkingSpotId).mapLatest { it.name }.toInitializedObservable(null, coroutineScope)
    /**
     * Read once at construction, so this text stays fixed for the view model's lifetime.
     */
    val expiresInLabelText: String = Strings.activityBannerExpiresIn.uppercase()

    // Re-evaluated on every timer tick; the reservation that expires first sets the time shown
    val timeLabelText: FlowInitializedObservable<String?> = combine(timerService.tick, reservations) { _, reservations ->
        reservations.minOfOrNull { it.timeLeft() }?.asDuration()
    }.toInitializedObservable(null, coroutineScope)
}
