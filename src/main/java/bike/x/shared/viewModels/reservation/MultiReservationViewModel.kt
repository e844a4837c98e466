/*
 * Drives a screen where the user chooses how many bikes of each type to reserve at one parking
 * spot. Bike types come from the spot's flow and are sorted by priority. The UI reports each
 * per-type count through updateReservations, which keeps a running map and recomputes the button
 * title and enablement. onReservePressed sends a snapshot of that map to the reservations service,
 * then returns to the root route; closing returns there directly.
 */
package bike.x.shared.viewModels.reservation

import bike.x.shared.models.AppVariant
import bike.x.shared.models.BikeType
import bike.x.shared.models.Plurals
import bike.x.shared.models.Strings
import bike.x.shared.models.data.ParkingSpot
import bike.x.shared.navigation.ParkingSpotRoutingNavigator
import bike.x.shared.resources.Images
import bike.x.shared.service.ParkingSpotsService
import bike.x.shared.service.ReservationsService

import com.splendo.kaluga.architecture.observable.toInitializedObservable
import com.splendo.kaluga.architecture.viewmodel.BaseViewModel

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.transformLatest

import org.koin.core.component.KoinComponent

class MultiReservationViewModel(
    val parkingSpotId: String,
    private val navigator: ParkingSpotRoutingNavigator
) : BaseViewModel(), KoinComponent {
    private val parkingSpotsService: ParkingSpotsService by lazy { getKoin().scopeRegistry.rootScope.get<ParkingSpotsService>() }
    private val reservationsService: ReservationsService by lazy { getKoin().scopeRegistry.rootScope.get<ReservationsService>() }
    private val appVariant: AppVariant by lazy { getKoin().scopeRegistry.rootScope.get<AppVariant>() }
    /**
     * Built during construction, so it reads the lazy parkingSpotsService at once; Koin must
     * already provide it when the view model is created.
     */
    private val parkingSpot: Flow<ParkingSpot> = parkingSpotsService.parkingSpot(parkingSpotId)

    /**
     * A later update for the same type replaces its count rather than adding to it, and zero
     * counts stay in the map.
     */
    private val reservations = mutableMapOf<BikeType, Int>()

    // Bike types of the parking spot, highest priority first
    val bikeTypesFlow = parkingSpot.transformLatest {
        // transformLatest cancels the previous inner collection when a new spot arrives, so only
        // the latest spot's bike types are emitted.
        emitAll(it.availableBikeTypes)
    }.mapLatest { bikeTypes ->
        bikeTypes.sortedByDescending { it.priority }
    }.toInitializedObservable(emptyList(), coroutineScope)

    val buttonIcon = Images.tag
    val title = Strings.reservationMultipleTitle
    val text = Strings.reservationMultipleText
    private val _isReserveButtonEnabled = MutableStateFlow(false)
    val isReserveButtonEnabled = _isReserveButtonEnabled.toInitializedObservable(false, coroutineScope)
    private val _buttonTitle = MutableStateFlow(Strings.reservationMultipleSelectBikesToReserve)
    val buttonTitle = _buttonTitle.toInitializedObservable("", coroutineScope)

    fun onReservePressed() {
        coroutineScope.launch {
            // toMap passes a copy, so later updates cannot change what is sent; if this call
            // throws, navigation below is skipped.
            reservationsService.makeReservationsAt(parkingSpotId, reservations.toMap())
            navigator.navigate(ParkingSpotRoutingNavigator.RoutingState.Root)
        }
    }

    fun onClosePressed() {
        navigator.navigate(ParkingSpotRoutingNavigator.RoutingState.Root)
    }

    fun updateReservations(newValue: Int, bikeType: BikeType) {
        reservations[bikeType] = newValue
        // Sums every type, so {A:2, B:1} gives 3 and the plural title for 3.
        val selectedBikesCount = reservations.values.sum()
        val shouldEnableReserveButton: Boolean
        if (selectedBikesCount > 0) {
            _buttonTitle.value = Plurals.reservationMultipleReserveBikesButton(selectedBikesCount)
            shouldEnableReserveButton = true
        } else {
            _buttonTitle.value = Strings.reservationMultipleSelectBikesToReserve
            shouldEnableReserveButton = false
        }

        // Outside the standalone variant, the total must equal the limit exactly: 1 enables, while
        // 0 or 2 disable; the standalone variant enables on any positive total.
        val switchOn =
            (!appVariant.isStandAloneApp && selectedBikesCount == TOMP_APP_MAX_RESERVATION)

        _isReserveButtonEnabled.value =
            if (appVariant.isStandAloneApp) shouldEnableReserveButton else switchOn
    }

    companion object {
        val TOMP_APP_MAX_RESERVATION = 1
    }
}
