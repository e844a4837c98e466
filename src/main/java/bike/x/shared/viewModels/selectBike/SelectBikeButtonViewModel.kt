/*
 * Derives the state of a bike-selection button for one parking spot. The spot's free-bike count
 * and the number of active journeys are combined into one enabled flag, and that flag drives the
 * icon, title and enabled observables.
 */
package bike.x.shared.viewModels.selectBike

import bike.x.shared.models.AppVariant
import bike.x.shared.models.Strings
import bike.x.shared.resources.Images
import bike.x.shared.service.JourneysService
import bike.x.shared.service.ParkingSpotsService
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import com.splendo.kaluga.architecture.viewmodel.BaseViewModel
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.transformLatest
import org.koin.core.component.KoinComponent

class SelectBikeButtonViewModel(
    parkingSpotId: String
) : BaseViewModel(), KoinComponent {

    // Services are resolved lazily from Koin's root scope
    private val journeysService: JourneysService by lazy { getKoin().scopeRegistry.rootScope.get() }
    private val parkingSpotsService: ParkingSpotsService by lazy { getKoin().scopeRegistry.rootScope.get() }
    private val appVariant: AppVariant by lazy { getKoin().scopeRegistry.rootScope.get() }

    private val parkingSpotFlow = parkingSpotsService.parkingSpot(parkingSpotId)
    private val activeJourneysCount = journeysService.activeJourneys.mapLatest { it.count() }
    /**
     * transformLatest drops the previous spot's count flow whenever a new spot is emitted, so
     * counts come only from the latest spot.
     */
    private val availableBikesCount = parkingSpotFlow.transformLatest { parkingSpot -> emitAll(parkingSpot.availableBikesCount) }

    /**
     * With a limit of 2, three free bikes and two journeys give false. combine emits nothing until
     * both counts have emitted.
     */
    private val _isEnabled = combine(
        availableBikesCount,
        activeJourneysCount
    ) { availableBikesCount, activeJourneysAmount ->
        availableBikesCount != 0 && activeJourneysAmount < appVariant.maxJourneysAndReservations
    }

    val icon = _isEnabled.mapLatest { isEnabled ->
        if (isEnabled) Images.select else null
    }.toInitializedObservable(null, coroutineScope)

    val titleText = _isEnabled.mapLatest { isEnabled ->
        if (isEnabled) Strings.parkingSpotButtonSelect else Strings.parkingSpotButtonNoBikes
    }.toInitializedObservable("", coroutineScope)

    /**
     * Starts false, so the button stays disabled until both counts are known.
     */
    val isEnabled = _isEnabled.toInitializedObservable(
        false,
        coroutineScope
    )
}
