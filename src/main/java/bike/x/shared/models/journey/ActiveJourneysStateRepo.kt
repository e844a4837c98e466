/*
 * Keeps a hot state of active journeys fed by the journeys service and turns each state into
 * journey-change data. A coroutine started at construction merges every emitted journey list into
 * the state. The journeys flow derives a sorted list and the newest addition from each state.
 * Removals are queued state changes that apply only while the state holds journeys.
 */
package bike.x.shared.models.journey

import bike.x.shared.service.JourneysService
import bike.x.shared.service.map
import com.splendo.kaluga.state.HotStateFlowRepo
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent

class ActiveJourneysStateRepo(override val coroutineContext: CoroutineContext) : HotStateFlowRepo<ActiveJourneysState>(
    coroutineContext,
    { ActiveJourneysState.Empty }
), KoinComponent,
    FinishedJourneysActions, JourneyChanges {

    // Resolved lazily from the root Koin scope
    private val journeysService: JourneysService by lazy {
        getKoin().scopeRegistry.rootScope.get<JourneysService>(JourneysService::class, null, null)
    }

    init {
        launch {
            // Each emitted list is wrapped as ActiveJourney items and merged into whatever state
            // is current.
            journeysService.journeyChanges.collect { journeys ->
                takeAndChangeState { activeJourneysState ->
                    activeJourneysState.merge(journeys.map { ActiveJourney(it) })
                }
            }
        }
    }

    override val journeys: Flow<JourneyChangesData> = map {
        when (it) {
            is ActiveJourneysState.Empty -> JourneyChangesData(
                newAddition = null,
                journeys = emptyList()
            )
            is ActiveJourneysState.Journeys -> {
                val newAddition = it.newAddition?.firstOrNull()
                    val newAdditionSet = it.newAddition.orEmpty()
                    // A finished item is kept if nothing is current or if any current item has
                    // another bike; with current bikes {A}, a finished A is dropped and a finished
                    // B kept.
                    val onlyFinished = it.finished.filter { finishedItem ->
                        val currentSet = it.active + newAdditionSet
                        currentSet.isEmpty()
                                || currentSet.any { currentItem -> finishedItem.bikeId != currentItem.bikeId }
                    }
                    JourneyChangesData(
                        newAddition = newAddition,
                        journeys = (it.active + onlyFinished.toSet()).sortedBy { it.creationTimestamp?.seconds }
                    )
            }
        }
    }

    // Only true values pass, so subscribers get a signal per state that carries an addition.
    override val isNewAddition: Flow<Boolean> = journeys.mapLatest { it.newAddition != null }.filter { it }

    override fun removeFinished(journeyId: String) {
        // While the state is Empty, this call leaves it unchanged.
        launchTakeAndChangeState(remainIfStateNot = ActiveJourneysState.Journeys::class) { journeys ->
            journeys.remove(journeyId)
        }
    }

    override fun removeAll() {
        launchTakeAndChangeState(remainIfStateNot = ActiveJourneysState.Journeys::class) { journeys ->
            journeys.removeAll()
        }
    }
}
