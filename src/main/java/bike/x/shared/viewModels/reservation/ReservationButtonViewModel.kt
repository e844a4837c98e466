/*
 * Drives a parking spot's reserve button from live data: bike and reservation counts come from
 * that spot's flow, and active journeys come from the journeys service. The three counts combine
 * into an enabled flag, which picks the title and, with the bike count, the subtitle. Each public
 * value is collected in the view model's coroutine scope and starts as false or an empty string
 * until the flows emit.
 */
package bike.x.shared.viewModels.reservation

import bike.x.shared.models.AppVariant
import bike.x.shared.models.Strings
import bike.x.shared.service.JourneysService
import bike.x.shared.service.ParkingSpotsService
import com.splendo.kaluga.architecture.observable.FlowInitializedObservable
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import com.splendo.kaluga.architecture.viewmodel.BaseViewModel
import com.splendo.kaluga.base.text.format
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.mapLatest
import org.koin.core.component.KoinComponent

class ReservationButtonViewModel(
    parkingSpotId: String
) : BaseViewModel(), KoinComponent {

    // Resolved lazily from the root Koin scope
    private val parkingSpotsService: ParkingSpotsService by lazy {
        getKoin().scopeRegistry.rootScope.get<ParkingSpotsService>(ParkingSpotsService::class, null, null)
    }
    private val journeyService: JourneysService by lazy {
        getKoin().scopeRegistry.rootScope.get<JourneysService>(JourneysService::class, null, null)
    }
    private val appVariant: AppVariant by lazy {
        getKoin().scopeRegistry.rootScope.get<AppVariant>(AppVariant::class, null, null)
    }

    /**
     * This is built at construction, so the lazy service is resolved right away and must already
     * be registered in Koin.
     */
    private val parkingSpotFlow = parkingSpotsService.parkingSpot(parkingSpotId)

    /**
     * flatMapLatest drops the previous spot object's inner flow whenever the spot flow emits
     * again, so the counts follow only the newest spot.
     */
    private val availableBikesCount = parkingSpotFlow.flatMapLatest { it.availableBikesCount }
    private val activeReservationsFlow =
        parkingSpotFlow.flatMapLatest { it.reservationsListFlow }

    private val activeJourneysCount = journeyService.activeJourneys.mapLatest { it.size }
    private val activeReservationsCount = activeReservationsFlow.mapLatest { it.size }

    /**
     * combine emits only after all three counts have emitted at least once. Example: 3 bikes, 1
     * journey, 1 reservation and a limit of 3 give 2 < 3, so the button is enabled. With 0 bikes
     * it is disabled whatever the other counts are.
     */
    private val _isEnabled = combine(
        availableBikesCount,
        activeJourneysCount,
        activeReservationsCount
    ) { bikes, journeys, reservations ->
        bikes != 0 && (journeys + reservations) < appVariant.maxJourneysAndReservations
    }

    val isEnabled: FlowInitializedObservable<Boolean> =
        _isEnabled.toInitializedObservable(false, coroutineScope)

    val titleText: FlowInitializedObservable<String> = _isEnabled.mapLatest {
        if (it) Strings.parkingSpotButtonReserve else Strings.parkingSpotButtonNoBikes
    }.toInitializedObservable("", coroutineScope)

    /**
     * The subtitle shows the formatted bike count only when the button is enabled and the count is
     * positive. Otherwise it stays blank.
     */
    val subtitleText: FlowInitializedObservable<String> = combine(
        availableBikesCount,
        _isEnabled
    ) { availableBikesCount, isEnabled ->
        if (isEnabled && availableBikesCount > 0) {
            Strings.reservationAvailableBikes.format(availableBikesCount)
        } else {
            ""
        }
    }.toInitializedObservable("", coroutineScope)
}
