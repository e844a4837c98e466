/*
 * Builds the home activity banner for active journeys, turning the service's active journey list
 * into observable banner labels. The journey list feeds three derived streams: the lock states of
 * all journeys, counted per state; a fee total recomputed on each timer tick; and the first
 * journey's payment calculator, which formats that total. The logged-in user's payment-info flag
 * gates both fee labels, which are empty when it is false. Each label starts from a default value
 * until its flow emits.
 */
package bike.x.shared.viewModels.home

import bike.x.shared.models.Plurals
import bike.x.shared.models.Strings
import bike.x.shared.models.data.Journey
import bike.x.shared.models.data.Lock
import bike.x.shared.service.JourneysService
import bike.x.shared.service.TimerService
import bike.x.shared.service.UserAuthService
import bike.x.shared.viewModels.payment.JourneyPaymentCalculator
import com.splendo.kaluga.architecture.observable.FlowInitializedObservable
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest
import org.koin.core.component.KoinComponent

class ActivityBannerJourneyViewModel(
    isSelected: Flow<Boolean>,
    onSelected: (AbstractActivityBannerViewModel) -> Unit
) : AbstractActivityBannerViewModel(
    isSelected,
    onSelected
), KoinComponent {

    companion object {
        const val VIEW_UID = "JourneyView"
    }

    /**
     * Services come lazily from the Koin root scope, but `journeys` reads `journeysService` during
     * construction, so that one resolves at once.
     */
    private val journeysService: JourneysService by lazy {
        getKoin().scopeRegistry.rootScope.get()
    }
    private val timerService: TimerService by lazy {
        getKoin().scopeRegistry.rootScope.get()
    }
    private val authService: UserAuthService by lazy {
        getKoin().scopeRegistry.rootScope.get()
    }

    private val journeys: Flow<List<Journey>> = journeysService.activeJourneys
    /**
     * `flatMapLatest` drops the old combination whenever the journey list changes, and the empty
     * branch emits an empty list so every lock count can fall to zero.
     */
    private val lockStates: Flow<List<Lock.LockState>> = journeys.flatMapLatest { journeys ->
        journeys.map { it.lockState }.let { flows ->
            if (flows.isNotEmpty())
                // `combine` emits only after every journey's lock state has emitted once, then on
                // any change, keeping journey order.
                combine(flows) { states ->
                    states.toList()
                }
            else
                flowOf(listOf())
        }
    }

    // Re-evaluates the journey prices on every timer tick
    private val totalFee: Flow<Double> = combine(timerService.tick, journeys) { _, journeys ->
        journeys
    }.flatMapLatest { journeys ->
        if (journeys.isEmpty()) flowOf(listOf()) else combine(journeys.map { it.price }) { prices ->
            prices.toList()
        }
    }.mapLatest { it.sum() }.distinctUntilChanged()

    /**
     * Only the first active journey's calculator formats the summed fee of all journeys, and
     * `filterNotNull` skips the emissions when there is no journey.
     */
    private val paymentCalculator: Flow<JourneyPaymentCalculator> = journeys.mapLatest { it.firstOrNull() }.flatMapLatest { journey ->
        journey?.paymentCalculator ?: flowOf(null)
    }.filterNotNull()

    override val uid: String = VIEW_UID
    /**
     * For example, three active journeys give `Plurals.activityBannerActiveRides(3)`.
     */
    override val titleLabelText: FlowInitializedObservable<String> = journeys.mapLatest { journeys -> Plurals.activityBannerActiveRides(journeys.size) }.toInitializedObservable("", coroutineScope)

    /**
     * With states [UNLOCKED, LOCKED, UNLOCKED], the opened count is "2" and visible, the closed
     * count is "1", and pending is hidden with "0".
     */
    val isOpenedLocksVisible = locksCountFlow(Lock.LockState.UNLOCKED).mapLatest { it != 0 }.toInitializedObservable(false, coroutineScope)
    val openedLocksCountText = locksCountFlow(Lock.LockState.UNLOCKED).mapLatest { it.toString() }.toInitializedObservable("", coroutineScope)
    val isClosedLocksVisible = locksCountFlow(Lock.LockState.LOCKED).mapLatest { it != 0 }.toInitializedObservable(false, coroutineScope)
    val closedLocksCountText = locksCountFlow(Lock.LockState.LOCKED).mapLatest { it.toString() }.toInitializedObservable("", coroutineScope)
    val isPendingLocksVisible = locksCountFlow(Lock.LockState.PENDING).mapLatest { it != 0 }.toInitializedObservable(false, coroutineScope)
    val pendingLocksCountText = locksCountFlow(Lock.LockState.PENDING).mapLatest { it.toString() }.toInitializedObservable("", coroutineScope)

    /**
     * Switches to the new user's flag flow each time `loggedInUser` emits.
     */
    private val requiresPaymentInfo: Flow<Boolean> = authService.loggedInUser.flatMapLatest { it.requiresPaymentInfo }

    val feeLabelText = requiresPaymentInfo.mapLatest { if (it) Strings.activityBannerTotalFee.uppercase() else "" }.toInitializedObservable("", coroutineScope)
    /**
     * Stays "" until a calculator, a fee and the flag have all emitted.
     */
    val totalFeeLabelText = combine(totalFee, paymentCalculator, requiresPaymentInfo) { fee, calculator, requiresPaymentInfo ->
        if (requiresPaymentInfo) {
            calculator.formatter.format(fee)
        } else ""
    }.toInitializedObservable("", coroutineScope)

    private fun locksCountFlow(state: Lock.LockState): Flow<Int> = lockStates.mapLatest { it.count { it == state } }
}
