/*
 * Drives the damage-report flow for an active journey by turning the navigator's routing state
 * into visibility flags and per-screen state observables for the UI. Each observable is derived
 * from navigator.routingState in coroutineScope and starts from false or a default state until a
 * matching state arrives. finishJourney waits for the journey, finishes it at the parking spot and
 * only then calls observeLock. observeLock follows the bike's lock and routes either to locking
 * instructions or back to the parent navigator's active-journey screen.
 */
package bike.x.shared.viewModels.damageReport

import bike.x.shared.models.Strings
import bike.x.shared.models.data.Lock
import bike.x.shared.models.journey.ActiveJourney
import bike.x.shared.navigation.DamageReportRoutingNavigator
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.service.BikesService
import bike.x.shared.service.JourneysService
import com.splendo.kaluga.architecture.observable.FlowInitializedObservable
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent

/**
 * The constructor values feed the base class and also seed the default sub-screen states below.
 */
class ReportDamageViewModel(
    override val activeJourney: ActiveJourney,
    override val parkingSpotId: String,
    override val defect: String?,
    override val navigator: DamageReportRoutingNavigator,
) : BaseDamageReportViewModel(activeJourney, parkingSpotId, defect, navigator),
    KoinComponent {
    // region DI
    // Services are resolved lazily from the root Koin scope
    private val journeysService: JourneysService by lazy { getKoin().scopeRegistry.rootScope.get<JourneysService>() }
    private val bikesService: BikesService by lazy { getKoin().scopeRegistry.rootScope.get<BikesService>() }
    // endregion

    val isRootVisible: FlowInitializedObservable<Boolean> = navigator.routingState.mapLatest {
        // The root screen shows only when none of the three sub-screens is active, so an AddDefect
        // state yields false here and true on isAddDefectVisible.
        it !is DamageReportRoutingNavigator.RoutingState.AddDefect &&
            it !is DamageReportRoutingNavigator.RoutingState.FinishReport &&
            it !is DamageReportRoutingNavigator.RoutingState.Instructions
    }.toInitializedObservable(false, coroutineScope)
    val isAddDefectVisible: FlowInitializedObservable<Boolean> = navigator.routingState.mapLatest { it is DamageReportRoutingNavigator.RoutingState.AddDefect }.toInitializedObservable(false, coroutineScope)
    val isFinishReportVisible: FlowInitializedObservable<Boolean> = navigator.routingState.mapLatest { it is DamageReportRoutingNavigator.RoutingState.FinishReport }.toInitializedObservable(false, coroutineScope)
    val areLockingInstructionsVisible: FlowInitializedObservable<Boolean> = navigator.routingState.mapLatest { it is DamageReportRoutingNavigator.RoutingState.Instructions }.toInitializedObservable(false, coroutineScope)

    /**
     * filterIsInstance passes on only AddDefect states, so this keeps the last one seen after
     * navigation moves elsewhere; until the first one arrives it holds a state built from the
     * constructor values.
     */
    val addDefectState: FlowInitializedObservable<DamageReportRoutingNavigator.RoutingState.AddDefect> = navigator.routingState.filterIsInstance<DamageReportRoutingNavigator.RoutingState.AddDefect>().toInitializedObservable(
        DamageReportRoutingNavigator.RoutingState.AddDefect(activeJourney, parkingSpotId),
        coroutineScope,
    )
    val finishReportState: FlowInitializedObservable<DamageReportRoutingNavigator.RoutingState.FinishReport> = navigator.routingState.filterIsInstance<DamageReportRoutingNavigator.RoutingState.FinishReport>().toInitializedObservable(
        DamageReportRoutingNavigator.RoutingState.FinishReport(activeJourney, parkingSpotId),
        coroutineScope,
    )
    val lockInstructionsState: FlowInitializedObservable<DamageReportRoutingNavigator.RoutingState.Instructions> = navigator.routingState.filterIsInstance<DamageReportRoutingNavigator.RoutingState.Instructions>().toInitializedObservable(
        DamageReportRoutingNavigator.RoutingState.Instructions(activeJourney),
        coroutineScope,
    )

    val title: String = Strings.reportDamageStepOneTitle
    val description: String = Strings.reportDamageStepOneDescription
    val positiveButton: String = Strings.reportDamageStepOnePositiveButton
    val negativeButton: String = Strings.reportDamageStepOneNegativeButton

    // region Helper
    private fun observeLock() {
        coroutineScope.launch {
            // Each transformLatest drops the previous inner flow when a new value arrives, so a
            // new bike or lock stops the old lock's state collection; a missing bike or lock
            // becomes a single null.
            bikesService.bikeById(activeJourney.bikeId)
                .transformLatest { bike -> emitAll(bike?.lock ?: flowOf(null)) }
                .transformLatest { lock ->
                    lock?.connect()
                    // connect runs before the lock's states are followed; with no lock, the single
                    // null goes to the else branch below.
                    emitAll(lock?.state ?: flowOf(null))
                }.collectLatest {
                    // Only WAITING_FOR_USER shows the locking instructions; any other state, null
                    // included, sends the parent navigator to the active journey, and with no
                    // parent nothing is navigated.
                    if (it == Lock.LockState.WAITING_FOR_USER) {
                        navigator.navigate(DamageReportRoutingNavigator.RoutingState.Instructions(activeJourney))
                    } else {
                        navigator.parent?.navigate(HomeRoutingNavigator.RoutingState.ActiveJourney)
                    }
                }
        }
    }
    // endregion

    // region Action
    fun finishJourney(isBikeDamaged: Boolean, defect: String? = this.defect) {
        coroutineScope.launch {
            // Suspends until the service emits a non-null journey, taking just the first one.
            val journey = journeysService.journeyById(activeJourney.journeyId).filterNotNull().first()
            journey.finishAt(parkingSpotId, isBikeDamaged, defect)

            // Lock observation starts only after finishAt has returned.
            observeLock()
        }
    }

    /**
     * Always moves to the add-defect step for this journey and parking spot.
     */
    override fun onNextPressed() {
        navigator.navigate(DamageReportRoutingNavigator.RoutingState.AddDefect(activeJourney, parkingSpotId))
    }
    // endregion
}
