/*
 * Drives a map screen by turning service, journey and navigation data into observable state for
 * the view: whether the map is active, the user location, the parking spots to show, the visible
 * region, the tracking mode and the selected spot. Navigation state is collected from construction
 * on and decides whether the map is active and where it zooms. Spot taps and map presses go
 * through a shared flow that is collected only after onResume, and that collector turns each id
 * into a navigation call. Location updates are started on resume and stopped on pause.
 */
package bike.x.shared.viewModels.map

import bike.x.shared.models.AppVariant
import bike.x.shared.models.data.ParkingSpot
import bike.x.shared.models.journey.ActiveJourneysState
import bike.x.shared.models.journey.ActiveJourneysStateRepo
import bike.x.shared.models.map.MapRegion
import bike.x.shared.models.map.MapTrackingMode
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.navigation.ParkingSpotRoutingNavigator
import bike.x.shared.service.JourneysService
import bike.x.shared.service.LocationService
import bike.x.shared.service.MapService
import bike.x.shared.service.ParkingSpotsService
import com.google.firebase.firestore.GeoPoint
import com.splendo.kaluga.architecture.observable.FlowInitializedObservable
import com.splendo.kaluga.architecture.observable.FlowObservable
import com.splendo.kaluga.architecture.observable.SharedFlowSubject
import com.splendo.kaluga.architecture.observable.SimpleInitializedSubject
import com.splendo.kaluga.architecture.observable.subjectOf
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import com.splendo.kaluga.architecture.observable.toUninitializedObservable
import com.splendo.kaluga.architecture.observable.toUninitializedSubject
import com.splendo.kaluga.architecture.viewmodel.BaseViewModel
import com.splendo.kaluga.location.Location
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

class MapViewModel(
    private val navigator: HomeRoutingNavigator,
) : BaseViewModel(), KoinComponent {

    private val parkingSpotsService: ParkingSpotsService by inject()
    private val locationService: LocationService by inject()
    private val mapService: MapService by inject()
    private val journeyService: JourneysService by inject()
    /**
     * The repository receives this view model's coroutine context as a parameter.
     */
    private val journeyChanges: ActiveJourneysStateRepo by inject { parametersOf(coroutineScope.coroutineContext) }
    private val appVariant: AppVariant by inject()

    val isRotationEnabled = false

    private val _isMapActive = MutableStateFlow(true)
    /**
     * Starts true, so the map counts as active until a routing state says otherwise.
     */
    val isMapActive: FlowInitializedObservable<Boolean> = _isMapActive.toInitializedObservable(initialValue = true, coroutineScope = coroutineScope)
    val currentLocation: FlowObservable<Location?> = locationService.currentLocation.toUninitializedObservable(coroutineScope)

    // First start parking spot of the active journeys that is marked as back-to-one
    private val backToOneParkingSpot: Flow<ParkingSpot?> = journeyChanges.map { journeys ->
        when (journeys) {
            ActiveJourneysState.Empty -> null
            is ActiveJourneysState.Journeys -> {
                journeys.active.map { journey ->
                    journeyService.journeyById(journey.journeyId).firstOrNull()?.let { journey ->
                        parkingSpotsService.parkingSpotByRef(journey.startParkingSpot).firstOrNull()
                    }

                }.firstOrNull { it?.backToOne == true }
            }
        }
    }

    /**
     * A back-to-one spot replaces the whole list with just that spot. Otherwise duplicates are
     * removed by uid, keeping the first, so spots with uids 1, 1 and 2 become two entries. The
     * list stays empty until both source flows have emitted once.
     */
    val availableParkingSpots: FlowInitializedObservable<List<ParkingSpot>> = combine(
        parkingSpotsService.parkingSpots,
        backToOneParkingSpot
    ) { list, parkingSpot ->
        parkingSpot?.let { listOf(it) } ?: list.distinctBy { it.uid }
    }.toInitializedObservable(
        initialValue = emptyList(),
        coroutineScope = coroutineScope
    )


    val showsUserLocation = true
    val mapRegion: SimpleInitializedSubject<MapRegion> = subjectOf(mapService.defaultMapRegion)
    val userTrackingMode: SimpleInitializedSubject<MapTrackingMode> = subjectOf(MapTrackingMode.None)
    private val _selectedParkingSpotId = MutableSharedFlow<String?>()
    val selectedParkingSpotId: SharedFlowSubject<String?> = _selectedParkingSpotId.toUninitializedSubject(coroutineScope)

    init {
        // Runs for the whole life of the view model, not just while it is resumed.
        coroutineScope.launch {
            observeRoutingState()
        }
    }

    override fun onResume(coroutineScope: CoroutineScope) {
        super.onResume(coroutineScope)
        // Each call launches a new collector in the given scope.
        observeSelectedParkingSpot(coroutineScope)
        locationService.start(coroutineScope)

        // Recenters the map every time the screen resumes.
        adjustMapZoomAndCenter()
    }

    override fun onPause() {
        super.onPause()
        locationService.stop()
    }

    private suspend fun observeRoutingState() {
        navigator.routingState.collect { routingState ->
            when (routingState) {
                is HomeRoutingNavigator.RoutingState.ParkingSpot -> {
                    // The map is centered on the routed spot in both app variants, but the map
                    // stays active only outside the stand-alone variant.
                    adjustZoomAt(routingState.parkingSpotId)
                    if (appVariant.isStandAloneApp) {
                        inactive()
                    } else {
                        active()
                    }
                }

                is HomeRoutingNavigator.RoutingState.ActiveJourney,
                is HomeRoutingNavigator.RoutingState.Root -> active()
                is HomeRoutingNavigator.RoutingState.Profile,
                is HomeRoutingNavigator.RoutingState.Permissions,
                is HomeRoutingNavigator.RoutingState.SelectAccount,
                is HomeRoutingNavigator.RoutingState.DamageReport,
                is HomeRoutingNavigator.RoutingState.Redirect -> {
                    inactive()
                }
                else -> {}
            }
        }
    }

    /**
     * Outside the stand-alone variant, taps are ignored and nothing is emitted.
     */
    fun onParkingSpotSelected(id: String) {
        coroutineScope.launch {
            if (appVariant.isStandAloneApp) {
                _selectedParkingSpotId.emit(id)
            }
        }
    }

    fun adjustMapZoomAndCenter() {
        coroutineScope.launch {
            mapService.adjustedZoomAndCenter().let { region ->
                mapRegion.post(region)
            }
        }
    }

    /**
     * Keeps the current zoom and span and only moves the center. When the region has no current
     * value, it uses the default region's zoom and span. If the spot or its location can't be
     * found, the region is not changed.
     */
    private fun adjustZoomAt(parkingSpotId: String) {
        coroutineScope.launch {
            geoPointAt(parkingSpotsService, parkingSpotId)?.let { geoPoint ->
                val span = mapRegion.currentOrNull?.span ?: mapService.defaultMapRegion.span
                val zoom = mapRegion.currentOrNull?.zoom ?: mapService.defaultMapRegion.zoom
                mapRegion.post(MapRegion(geoPoint, zoom, span))
            }
        }
    }

    /**
     * In the stand-alone variant this emits null, which clears the selection in
     * observeSelectedParkingSpot.
     */
    fun onMapPressed() {
        coroutineScope.launch {
            if (appVariant.isStandAloneApp) {
                _selectedParkingSpotId.emit(null)
            }
        }
    }

    private fun active() {
        _isMapActive.value = true
    }

    private fun inactive() {
        _isMapActive.value = false
    }

    /**
     * Takes only the first value the spot flow emits, and returns null if the spot or its location
     * is absent.
     */
    private suspend fun geoPointAt(parkingSpotsService: ParkingSpotsService, parkingSpotId: String): GeoPoint? =
        parkingSpotsService.parkingSpot(parkingSpotId).firstOrNull()?.location?.geoPoint

    private fun observeSelectedParkingSpot(coroutineScope: CoroutineScope) {
        coroutineScope.launch {
            _selectedParkingSpotId.collect {
                // Null and empty ids are treated the same. The route goes back to Root only when a
                // parking spot is currently shown, so other screens are left alone.
                if (it.isNullOrEmpty()) {
                    if (navigator.routingState.value is HomeRoutingNavigator.RoutingState.ParkingSpot) {
                        navigator.navigate(HomeRoutingNavigator.RoutingState.Root)
                    }
                } else {
                    // Opens the spot with its nested navigator at Root.
                    navigator.navigate(HomeRoutingNavigator.RoutingState.ParkingSpot(it, ParkingSpotRoutingNavigator.RoutingState.Root))
                }
            }
        }
    }
}
