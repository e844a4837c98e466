/*
 * Builds the display state for one tab in a journey tab bar, which is either an active journey or
 * an "add" tab. For journey tabs, it looks up the bike and the journey by id through services
 * taken from Koin's root scope. It then flattens bike → lock → lock state and journey → status
 * into flows, each following only the latest inner flow. The icon and its color combine those two
 * flows. Layout flows passed in by the caller are exposed as initialized observables in the view
 * model's coroutine scope.
 */
package bike.x.shared.viewModels.journey

import bike.x.shared.models.ButtonWidth
import bike.x.shared.models.RectCorner
import bike.x.shared.models.data.Bike
import bike.x.shared.models.data.Journey
import bike.x.shared.models.data.Lock
import bike.x.shared.models.journey.ActiveJourney
import bike.x.shared.resources.Colors
import bike.x.shared.resources.Images
import bike.x.shared.service.BikesService
import bike.x.shared.service.JourneysService
import com.splendo.kaluga.architecture.observable.FlowInitializedObservable
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import com.splendo.kaluga.architecture.viewmodel.BaseViewModel
import com.splendo.kaluga.resources.Image
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.transformLatest
import org.koin.core.component.KoinComponent

class JourneyTabViewModel(
    val type: TabType,
    isHorizontalSeparatorVisible: Flow<Boolean>,
    isVerticalSeparatorVisible: Flow<Boolean>,
    isSelected: Flow<Boolean>,
    val roundedCorners: List<RectCorner>,
    backgroundRoundedCorners: Flow<List<RectCorner>>,
    val onSelected: (JourneyTabViewModel) -> Unit,
) : BaseViewModel(true), KoinComponent {

    companion object {
        const val ADD_TAB_ID = "ADD_BIKE"
    }

    sealed class TabType(open val index: Int) {
        data class Journey(override val index: Int, val journey: ActiveJourney) : TabType(index)
        data class Add(override val index: Int, val buttonWidth: ButtonWidth) : TabType(index)
    }

    // Services are resolved lazily from Koin's root scope
    private val bikesService: BikesService by lazy {
        getKoin().scopeRegistry.rootScope.get(BikesService::class, null, null)
    }
    private val journeyService: JourneysService by lazy {
        getKoin().scopeRegistry.rootScope.get(JourneysService::class, null, null)
    }

    /**
     * For an Add tab the lazy bikesService is never touched, so it is not resolved, and the flow
     * emits a single null.
     */
    private val bike: Flow<Bike?> = type.takeIf { it is TabType.Journey }?.let {
        bikesService.bikeById((type as TabType.Journey).journey.bikeId)
    } ?: flowOf(null)

    /**
     * transformLatest cancels the previous inner flow when a new bike or lock arrives, so the
     * state tracks the current lock; a null bike or lock yields null.
     */
    private val lockState: Flow<Lock.LockState?> = bike.transformLatest { bike ->
        emitAll(bike?.lock ?: flowOf(null))
    }.transformLatest { lock ->
        emitAll(lock?.state ?: flowOf(null))
    }

    /**
     * Same pattern as the bike flow: null for an Add tab, a missing journey or a missing status.
     */
    private val journeyState: Flow<Journey.JourneyStatus?> = type.takeIf { it is TabType.Journey }?.let {
        journeyService.journeyById((type as TabType.Journey).journey.journeyId)
    }?.transformLatest { journey ->
        emitAll(journey?.status ?: flowOf(null))
    } ?: flowOf(null)

    val index: Int = type.index

    /**
     * Journey tabs use the bike id, so the index is prefixed to keep uid distinct. For example,
     * index 2 with bike "B7" gives "2_B7", and an Add tab at index 3 gives "3_ADD_BIKE".
     */
    val id: String = if (type is TabType.Journey) type.journey.bikeId else ADD_TAB_ID

    val uid = "${index}_${id}"

    /**
     * combine emits only once both flows have emitted, and until then observers see
     * Images.unlocked. A PENDING lock shows locked only if the journey is Finished; any other or
     * null state shows unlocked.
     */
    val icon: FlowInitializedObservable<Image> = journeyState.combine(lockState) { status, state ->
        if (type is TabType.Journey) {
            when (state) {
                Lock.LockState.LOCKED -> Images.locked
                Lock.LockState.UNLOCKED -> Images.unlocked
                Lock.LockState.PENDING -> if (status == Journey.JourneyStatus.Finished) Images.locked else Images.unlocked
                else -> Images.unlocked
            }
        } else {
            Images.plus
        }
    }.toInitializedObservable(Images.unlocked, coroutineScope)

    /**
     * Mirrors the icon rules, except that a PENDING lock on a Finished journey shows the error
     * color rather than the locked one.
     */
    val iconColor: FlowInitializedObservable<Int> = journeyState.combine(lockState) { status, state ->
        if (type is TabType.Journey) {
            when (state) {
                Lock.LockState.LOCKED -> Colors.pause
                Lock.LockState.UNLOCKED -> Colors.unlock
                Lock.LockState.PENDING -> if (status == Journey.JourneyStatus.Finished) Colors.error else Colors.unlock
                else -> Colors.unlock
            }
        } else {
            Colors.onBackground2
        }
    }.toInitializedObservable(Colors.unlock, coroutineScope)

    val text: String? = if (type is TabType.Journey) type.journey.bikeId else null

    val isHorizontalSeparatorVisible = isHorizontalSeparatorVisible.toInitializedObservable(false, coroutineScope)
    val isVerticalSeparatorVisible = isVerticalSeparatorVisible.toInitializedObservable(false, coroutineScope)
    val isSelected = isSelected.toInitializedObservable(false, coroutineScope)
    val backgroundRoundedCorners = backgroundRoundedCorners.toInitializedObservable(emptyList(), coroutineScope)
    /**
     * Journey tabs are always FLEXIBLE, and Add tabs take the width carried in their type.
     */
    val buttonWidth = when (type) {
        is TabType.Journey -> ButtonWidth.FLEXIBLE
        is TabType.Add -> type.buttonWidth
    }
}
