/*
 * Keeps one nullable selected-row id for the activity banner in step with home routing, active
 * journeys and active reservations. Journey visibility and the list of reserved parking spots come
 * from service flows turned into initialized observables in the view model's coroutine scope. The
 * selection flows compare that id with the journey row's uid or with a given parking spot id. A
 * coroutine started at construction combines routing state with active reservations and sets or
 * clears the id. User taps set the id directly, then either navigate or post a parking spot to the
 * map view model.
 */
package bike.x.shared.viewModels.home

import bike.x.shared.models.AppVariant
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.navigation.HomeRoutingNavigator.RoutingState.ActiveJourney
import bike.x.shared.navigation.HomeRoutingNavigator.RoutingState.DamageReport
import bike.x.shared.navigation.HomeRoutingNavigator.RoutingState.ParkingSpot
import bike.x.shared.navigation.HomeRoutingNavigator.RoutingState.Permissions
import bike.x.shared.navigation.HomeRoutingNavigator.RoutingState.Profile
import bike.x.shared.navigation.HomeRoutingNavigator.RoutingState.Redirect
import bike.x.shared.navigation.HomeRoutingNavigator.RoutingState.Root
import bike.x.shared.navigation.HomeRoutingNavigator.RoutingState.SelectAccount
import bike.x.shared.service.JourneysService
import bike.x.shared.service.ReservationsService
import bike.x.shared.viewModels.map.MapViewModel

import com.splendo.kaluga.architecture.observable.toInitializedObservable
import com.splendo.kaluga.architecture.viewmodel.BaseViewModel

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent

class ActivityBannerViewModel(
    private val mapViewModel: MapViewModel,
    private val navigator: HomeRoutingNavigator,
) : BaseViewModel(), KoinComponent {

    // Services are resolved lazily from the root Koin scope
    private val reservationsService: ReservationsService by lazy { getKoin().scopeRegistry.rootScope.get<ReservationsService>() }
    private val journeysService: JourneysService by lazy { getKoin().scopeRegistry.rootScope.get<JourneysService>() }
    private val appVariant: AppVariant by lazy { getKoin().scopeRegistry.rootScope.get<AppVariant>() }
    /**
     * Null means no row is selected; otherwise it holds the journey row's uid or a parking spot
     * id.
     */
    private val selectedRowId = MutableStateFlow<String?>(null)

    val isJourneyVisible = journeysService.activeJourneys.mapLatest { journeys ->
        journeys.isNotEmpty()
    }.toInitializedObservable(false, coroutineScope)

    val isJourneyRowSelected = selectedRowId.mapLatest { id ->
        id == ActivityBannerJourneyViewModel.VIEW_UID
    }

    /**
     * Grouping by parking spot id and keeping the keys gives distinct ids in first-seen order, so
     * reservations at spots A, B, A yield [A, B].
     */
    val reservationsByParkingSpot = reservationsService.activeReservations.mapLatest { reservations ->
        reservations.groupBy { it.parkingSpotReference.id }.keys.toList()
    }.toInitializedObservable(emptyList(), coroutineScope)

    init {
        // observeRoutingState suspends while it collects, so it needs its own coroutine.
        coroutineScope.launch {
            observeRoutingState()
        }
    }

    fun isReservationRowSelected(parkingSpotId: String) = selectedRowId.mapLatest { id ->
        id == parkingSpotId
    }

    private suspend fun observeRoutingState() {
        // The branch runs again whenever either the route or the reservations change, so a new
        // reservation while at Root posts the first spot again.
        combine(
            navigator.routingState,
            reservationsService.activeReservations
        ) { routingState, activeReservations ->
            when (routingState) {
                // Journey
                is ActiveJourney -> selectActiveJourney()

                // Parking spot
                is ParkingSpot -> selectActiveReservation(routingState.parkingSpotId)
                is Root -> if (appVariant.isStandAloneApp) {
                    deselectActiveRow()
                } else {
                    // Root outside the stand-alone app posts the first active reservation's spot
                    // to the map, or null when there are none, and leaves selectedRowId unchanged.
                    mapViewModel.selectedParkingSpotId.post(
                        activeReservations.firstOrNull()?.parkingSpotReference?.id
                    )
                }

                // Deselect
                is DamageReport, is Permissions,
                is Profile, is SelectAccount -> deselectActiveRow()
                is Redirect -> deselectActiveRow()
            }
        }.collect()
    }

    private fun selectActiveJourney() {
        selectedRowId.value = ActivityBannerJourneyViewModel.VIEW_UID
    }

    private fun selectActiveReservation(parkingSpotId: String) {
        selectedRowId.value = parkingSpotId
    }

    private fun deselectActiveRow() {
        selectedRowId.value = null
    }

    fun onRowSelected(viewModel: AbstractActivityBannerViewModel) {
        // The id is set first, so the tapped row shows as selected even if later routing changes
        // the selection again.
        selectedRowId.value = viewModel.uid

        when (viewModel) {
            is ActivityBannerJourneyViewModel -> {
                navigator.navigate(ActiveJourney)
            }
            is ActivityBannerReservationViewModel -> {
                // A reservation tap only changes the map's selected spot and does not navigate.
                mapViewModel.selectedParkingSpotId.post(viewModel.parkingSpotId)
            }
        }
    }
}
