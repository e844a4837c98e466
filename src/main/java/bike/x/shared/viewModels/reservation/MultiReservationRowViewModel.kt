/*
 * A stepper row for choosing how many bikes of one type to reserve at a parking spot. The chosen
 * count lives in _value, which only the plus and minus handlers change, and each change reports
 * the new count with the bike type through onUpdated. The spot's available-bike count, followed
 * with flatMapLatest, bounds the enabled state of the buttons and of the row.
 */
package bike.x.shared.viewModels.reservation

import bike.x.shared.models.BikeType
import bike.x.shared.models.Strings
import bike.x.shared.service.ParkingSpotsService

import com.splendo.kaluga.architecture.observable.toInitializedObservable
import com.splendo.kaluga.architecture.viewmodel.BaseViewModel
import com.splendo.kaluga.base.text.format

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.mapLatest

import org.koin.core.component.KoinComponent

class MultiReservationRowViewModel(
    parkingSpotId: String,
    private val bikeType: BikeType,
    private val onUpdated: (Int, BikeType) -> Unit
) : BaseViewModel(), KoinComponent {
    private val parkingSpotsService: ParkingSpotsService by lazy { getKoin().scopeRegistry.rootScope.get<ParkingSpotsService>() }

    // Bikes of this type at the spot that nobody has reserved yet
    private val availableBikesCount: Flow<Int> = parkingSpotsService.parkingSpot(parkingSpotId).flatMapLatest {
        it.availableBikesCountWith(bikeType)
    }
    /**
     * Kept between 0 and the available count by the buttons' enabled states, which onMinusPressed
     * and onPlusPressed rely on.
     */
    private val _value = MutableStateFlow(0)

    val titleText = bikeType.localizedValue()
    val subtitleText = availableBikesCount.mapLatest {
        Strings.reservationAvailableBikes.format(it)
    }.toInitializedObservable("", coroutineScope)
    val value = _value.toInitializedObservable(0, coroutineScope)
    val isMinusButtonEnabled = _value.mapLatest { it > 0 }.toInitializedObservable(false, coroutineScope)
    /**
     * Example with 2 bikes available: values 0 and 1 enable plus, and 2 disables it.
     */
    val isPlusButtonEnabled = combine(_value, availableBikesCount) { value, availableBikesCount ->
        value < availableBikesCount
    }.toInitializedObservable(false, coroutineScope)
    /**
     * A spot with no free bikes of this type disables the whole row.
     */
    val isEnabled = availableBikesCount.mapLatest { it > 0 }.toInitializedObservable(false, coroutineScope)

    fun onMinusPressed() {
        updateValue(_value.value - 1)
    }

    fun onPlusPressed() {
        updateValue(_value.value + 1)
    }

    private fun updateValue(newValue: Int) {
        _value.value = newValue
        onUpdated(newValue, bikeType)
    }
}
