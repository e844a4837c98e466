/*
 * Drives a journey screen by turning the active-journeys repository into a set of selectable tabs
 * that wrap onto rows, and by routing through the journey navigator when a tab is picked. The tab
 * list is rebuilt on every journey change. Each tab's separators and corners are flows over the
 * shared selectedIndex state, which only onTabSelected writes, together with selectedTabBikeId. At
 * construction the class starts tab observation, and in the embedded variant it also starts the
 * journey-redirect observation. Lock-state observation starts in each scope passed to onResume.
 * The standalone variant adds an add-bike tab and handles back presses.
 */
package bike.x.shared.viewModels.journey

import bike.x.shared.models.AppVariant
import bike.x.shared.models.ButtonWidth
import bike.x.shared.models.RectCorner
import bike.x.shared.models.Strings
import bike.x.shared.models.TabColumn
import bike.x.shared.models.data.Bike
import bike.x.shared.models.data.Lock
import bike.x.shared.models.data.ParkingSpot
import bike.x.shared.models.journey.ActiveJourney
import bike.x.shared.models.journey.ActiveJourneysState
import bike.x.shared.models.journey.ActiveJourneysStateRepo
import bike.x.shared.models.journey.JourneyChangesData
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.navigation.JourneyRoutingNavigator
import bike.x.shared.navigation.ParkingSpotRoutingNavigator
import bike.x.shared.service.BikesService
import bike.x.shared.service.FoundParkingSpot
import bike.x.shared.service.GeoParkingSpotService
import bike.x.shared.service.JourneysService
import bike.x.shared.service.ParkingSpotsService
import bike.x.shared.util.safeInject

import com.splendo.kaluga.architecture.observable.FlowInitializedObservable
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import com.splendo.kaluga.architecture.viewmodel.BaseViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent
import org.koin.core.parameter.parametersOf

class JourneyViewModel(
    val navigator: JourneyRoutingNavigator
) : BaseViewModel(true), KoinComponent {

    internal val bikesService: BikesService by safeInject()
    private val geoParkingSpotService: GeoParkingSpotService by safeInject()
    internal val parkingSpotsService: ParkingSpotsService by safeInject()
    internal val appVariant: AppVariant by safeInject()
    internal val journeysService: JourneysService by safeInject()
    /**
     * The repo receives this view model's coroutine context as a parameter when it is injected.
     */
    val journeyChangesRepo: ActiveJourneysStateRepo by safeInject {
        parametersOf(coroutineScope.coroutineContext)
    }

    /**
     * Back presses are handled only in the standalone variant, which matches the check in
     * onBackPressed.
     */
    val shouldHandleBackPress = appVariant.isStandAloneApp

    private val foundParkingSpots: Flow<List<FoundParkingSpot>> = geoParkingSpotService.foundParkingSpots
    /**
     * Only the first found spot is used. It is fetched by id, and null is emitted when nothing was
     * found.
     */
    private val firstFoundParkingSpot: Flow<ParkingSpot?> = foundParkingSpots.mapLatest { it.firstOrNull()?.parkingSpotId }
        .flatMapLatest { parkingSpotId ->
            parkingSpotId?.let { parkingSpotsService.parkingSpot(it) } ?: flowOf(null)
        }

    private val journeyChanges: Flow<JourneyChangesData> = journeyChangesRepo.journeys
    private val allJourneys: Flow<List<ActiveJourney>> = journeyChanges.mapLatest { journeyChanges ->
        journeyChanges.journeys
    }
    internal val newJourney: Flow<ActiveJourney?> = journeyChanges.mapLatest { journeyChanges ->
        journeyChanges.newAddition
    }

    internal val _selectedJourney: Flow<ActiveJourney> = navigator.routingState
        .filterIsInstance<JourneyRoutingNavigator.RoutingState.Journey>()
        .mapLatest { routingState -> routingState.journey }
    val selectedJourney = _selectedJourney.toInitializedObservable(initialValue = null, coroutineScope = coroutineScope)
    /**
     * True for every routing state except AddBike, and false until the first routing state
     * arrives.
     */
    val isBikeSelected = navigator.routingState.mapLatest { routingState ->
        routingState !is JourneyRoutingNavigator.RoutingState.AddBike
    }.toInitializedObservable(initialValue = false, coroutineScope = coroutineScope)

    val areLockInstructionsVisible = navigator.routingState.mapLatest { routingState ->
        routingState is JourneyRoutingNavigator.RoutingState.Journey.Instructions
    }.toInitializedObservable(initialValue = false, coroutineScope = coroutineScope)

    /**
     * A new repo value cancels the previous combination of lock states. The Empty state counts as
     * having no journey locks.
     */
    private val allLocks: Flow<List<Lock.LockState>> = journeyChangesRepo.flatMapLatest { activeJourneysState ->
        flow {
            // Each active journey becomes a flow of lock states via its bike and that bike's lock,
            // with nulls dropped.
            val journeyLocks = (activeJourneysState as? ActiveJourneysState.Journeys)?.active?.map { journey ->
                bikesService.bikeById(journey.bikeId).transformLatest<Bike?, Lock?> { emitBikeLocks(it) }
                    .transformLatest<Lock?, Lock.LockState?> { emitLockState(it) }.filterNotNull()
            } ?: emptyList()

            // With no journey locks, one empty list is emitted so that observeLocks still sees the
            // empty case.
            emitAll(if (journeyLocks.isEmpty()) flowOf(emptyList()) else CombinedLockStatesFlow(journeyLocks.toTypedArray()))
        }
    }

    val addBikeText = Strings.journeyAdditionalBikeText

    /**
     * Holds the id of the last selected tab, so that observeTabs can reselect the same tab after
     * the list is rebuilt.
     */
    internal val selectedTabBikeId = MutableStateFlow<String?>(null)
    private val selectedIndex = MutableStateFlow(0)
    private val _tabs = allJourneys.mapLatest { allJourneys ->
        val showAddButton = appVariant.isStandAloneApp && allJourneys.size < appVariant.maxJourneysAndReservations
        val addButtonCount = if ( showAddButton ) 1 else 0
        val count = allJourneys.size + addButtonCount

        val topRowCorners = listOf(RectCorner.TOP_LEFT, RectCorner.TOP_RIGHT)
        val allCorners = listOf(RectCorner.ALL_CORNERS)
        allJourneys.mapIndexed { index, journey ->
            val isOnBottomRow = isOnBottomRow(count, index)
            JourneyTabViewModel(
                JourneyTabViewModel.TabType.Journey(index, journey),
                selectedIndex.mapLatest { isHorizontalSeparatorVisible(count, index, it) },
                selectedIndex.mapLatest { isVerticalSeparatorVisible(count, index, it) },
                selectedIndex.mapLatest { it == index },
                if (isOnBottomRow) topRowCorners else allCorners,
                combine(
                    selectedIndex.mapLatest { isOnBottomRow == this@JourneyViewModel.isOnBottomRow(count, it) && it == index - 1 },
                    selectedIndex.mapLatest { isOnBottomRow == this@JourneyViewModel.isOnBottomRow(count, it) && it == index + 1 }
                ) { isLeftRounded, isRightRounded ->
                    listOfNotNull(
                        RectCorner.BOTTOM_LEFT.takeIf { isLeftRounded },
                        RectCorner.BOTTOM_RIGHT.takeIf { isRightRounded }
                    )
                },
                { onTabSelected(it) }
            )
        } + if (showAddButton) {
            // The add tab always takes the last index. For example, 2 journeys plus the add tab
            // give a count of 3, lastIndex 2, and so ButtonWidth.FIXED.
            val lastIndex = count - 1
            val type = JourneyTabViewModel.TabType.Add(lastIndex, if (lastIndex <= MAX_FLEXIBLE_TABS_PER_ROW) {
                ButtonWidth.FIXED
            } else ButtonWidth.FLEXIBLE)

            listOf(JourneyTabViewModel(
                type,
                selectedIndex.mapLatest { isHorizontalSeparatorVisible(count, lastIndex, it) },
                selectedIndex.mapLatest { isVerticalSeparatorVisible(count, lastIndex, it) },
                selectedIndex.mapLatest { it == lastIndex },
                topRowCorners,
                combine(
                    selectedIndex.mapLatest { it == lastIndex - 1 },
                    selectedIndex.mapLatest { it == lastIndex - MAX_FLEXIBLE_TABS_PER_ROW }
                ) { isLeftRounded, isRightRounded ->
                    listOfNotNull(
                        RectCorner.BOTTOM_LEFT.takeIf { isLeftRounded },
                        RectCorner.BOTTOM_RIGHT.takeIf { isRightRounded }
                    )
                },
                { onTabSelected(it) }
            ))
        } else emptyList()
    }
    internal val tabs = _tabs.toInitializedObservable(initialValue = emptyList(), coroutineScope = coroutineScope)
    internal val tabColumns = _tabs.mapLatest { list ->
        tabColumns(list)
    }.toInitializedObservable(initialValue = emptyList(), coroutineScope = coroutineScope)

    /**
     * The surface squares its top-left corner under the first tab and its top-right corner under
     * the last top-row tab when that tab is selected. For example, with 2 tabs lastTopRowIndex is
     * min(2, 4) - 1 = 1.
     */
    internal val surfaceRoundedCorners: FlowInitializedObservable<List<RectCorner>> = combine(_tabs, selectedIndex ) { tabs, selectedIndex ->
        // the last cell of the top row
        val lastTopRowIndex = minOf(tabs.size, MAX_FLEXIBLE_TABS_PER_ROW + 1) - 1
        listOfNotNull(
            RectCorner.TOP_LEFT.takeIf { selectedIndex != 0 },
            RectCorner.TOP_RIGHT.takeIf { selectedIndex != lastTopRowIndex },
            RectCorner.BOTTOM_LEFT,
            RectCorner.BOTTOM_RIGHT
        )
    }.toInitializedObservable(initialValue = listOf(RectCorner.ALL_CORNERS), coroutineScope = coroutineScope)

    init {
        // Journey redirects are observed only in the embedded variant.
        if (!appVariant.isStandAloneApp) {
            observeActiveJourney()
        }
        observeTabs()
    }

    private fun observeActiveJourney() {
        // The coroutine lives in the view model's own scope, so it runs for the view model's
        // lifetime rather than only while resumed.
        coroutineScope.launch {
            // flatMapLatest drops the journey lookup of a previously selected journey, and
            // collectLatest cancels a pending redirect when a newer journey value arrives.
            _selectedJourney.flatMapLatest { journey: ActiveJourney ->
                journeysService.journeyById(journey.journeyId)
            }.collectLatest { journey ->
                endJourneyRedirect(journey)
            }
        }
    }

    private fun observeLocks(scope: CoroutineScope) {
        // The coroutine is launched in the scope given to onResume, so every resume starts a new
        // collection in that scope.
        scope.launch {
            allLocks.collect { lockStates ->
                val route = navigator.routingState.value
                // When no locks remain, the lock instructions screen cannot apply, so navigation
                // falls back to the journey root.
                if (lockStates.isEmpty() && route is JourneyRoutingNavigator.RoutingState.Journey.Instructions) {
                    navigator.navigate(JourneyRoutingNavigator.RoutingState.Journey.Root(route.journey))
                }
                JourneyViewModelLocksCollector(this@JourneyViewModel).emit(lockStates)
            }
        }
    }

    fun getTabs(): FlowInitializedObservable<List<JourneyTabViewModel>> = tabs
    fun getTabColumns(): FlowInitializedObservable<List<TabColumn>> = tabColumns
    fun getSurfaceRoundedCorners(): FlowInitializedObservable<List<RectCorner>> = surfaceRoundedCorners

    /**
     * Index and id are stored before navigating, so that the separator and corner flows and a
     * later observeTabs pass see the new selection.
     */
    internal fun onTabSelected(viewModel: JourneyTabViewModel) {
        selectedIndex.value = viewModel.index

        selectedTabBikeId.value = viewModel.id

        when (val type = viewModel.type) {
            is JourneyTabViewModel.TabType.Add -> showSelectBikeIfNeeded()
            is JourneyTabViewModel.TabType.Journey -> navigator.navigate(JourneyRoutingNavigator.RoutingState.Journey.Root(type.journey))
        }
    }

    private fun observeTabs() {
        coroutineScope.launch {
            // Every rebuilt tab list triggers onTabSelected again, which repeats the navigation
            // for the kept or first tab. An empty list selects nothing.
            _tabs.collect { tabs ->
                // keep the previously selected tab, falling back to the first one
                val index = tabs.indexOfFirst { it.id == selectedTabBikeId.value }.takeIf { it != -1 } ?: 0
                tabs.getOrNull(index)?.let { tab ->
                    onTabSelected(tab)
                }
            }
        }
    }

    private fun showSelectBikeIfNeeded() {
        coroutineScope.launch {
            // Only the first emitted value is read, so the choice between destinations is made
            // once per call.
            val parkingSpot = firstFoundParkingSpot.firstOrNull()
            if (parkingSpot != null) {
                // Navigation goes through the parent navigator, and nothing happens if there is no
                // parent.
                navigator.parent?.navigate(HomeRoutingNavigator.RoutingState.ParkingSpot(parkingSpot.uid, ParkingSpotRoutingNavigator.RoutingState.SelectBike))
            } else {
                navigator.navigate(JourneyRoutingNavigator.RoutingState.AddBike)
            }
        }
    }

    override fun onResume(scope: CoroutineScope) {
        super.onResume(scope)
        observeLocks(scope)
    }

    fun onBackPressed() {
        if (appVariant.isStandAloneApp) {
            val route = navigator.routingState.value

            // In the instructions screen, back returns to that journey's root, and from any other
            // screen it leaves for the home root.
            if (route is JourneyRoutingNavigator.RoutingState.Journey.Instructions) {
                navigator.navigate(JourneyRoutingNavigator.RoutingState.Journey.Root(route.journey))
            } else {
                navigator.parent?.navigate(HomeRoutingNavigator.RoutingState.Root)
            }
        }
    }

    /**
     * For example, with itemCount 3, index 2 and selectedIndex 0, the cell is not first in its row
     * and neither it nor its left neighbour is selected, so the result is true. Index
     * MAX_FLEXIBLE_TABS_PER_ROW counts as first of its row unless it is also the last item.
     */
    private fun isHorizontalSeparatorVisible(itemCount: Int, index: Int, selectedIndex: Int) =
        index != 0 && (index != MAX_FLEXIBLE_TABS_PER_ROW || index == itemCount - 1) && // cell not first of its row
                selectedIndex != index - 1 && selectedIndex != index // not selected

    /**
     * Up to MAX_FLEXIBLE_TABS_PER_ROW + 1 items, that is 4, every cell counts as bottom row. With
     * 5 or more items, indices 3 and above are on the bottom row.
     */
    private fun isOnBottomRow(itemCount: Int, index: Int) =
        itemCount <= MAX_FLEXIBLE_TABS_PER_ROW + 1 || // single row
                itemCount > MAX_FLEXIBLE_TABS_PER_ROW + 1 && // two rows
                index >= MAX_FLEXIBLE_TABS_PER_ROW // cell on bottom row

    /**
     * For example, with itemCount 5, index 1 and selectedIndex 0, there is a second row, the cell
     * is on the top row and neither it nor the cell below it (index 4) is selected, so the result
     * is true.
     */
    private fun isVerticalSeparatorVisible(itemCount: Int, index: Int, selectedIndex: Int) =
        itemCount >= MAX_FLEXIBLE_TABS_PER_ROW + 2 && index <= MAX_FLEXIBLE_TABS_PER_ROW - 1 && // cell is on top row and there is a second row
                selectedIndex != index + MAX_FLEXIBLE_TABS_PER_ROW && selectedIndex != index // not selected

    companion object {
        /**
         * Sets the top-row length and the index at which a second row begins, and it appears in
         * every layout rule above.
         */
        const val MAX_FLEXIBLE_TABS_PER_ROW = 3
    }

}
