package bike.x.shared.viewModels.journey

import bike.x.shared.models.data.Lock

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine

/**
 * Combines multiple flows of lock states into a single flow of lists of lock states.
 *
 * The flow will emit a value each time any of the underlying flows emit a value.
 */
internal class CombinedLockStatesFlow(private val flows: Array<out Flow<Lock.LockState>>) : Flow<List<Lock.LockState>> {
    override suspend fun collect(collector: FlowCollector<List<Lock.LockState>>) {
        // Emits nothing until every flow has emitted once, and nothing at all for an empty array;
        // list order follows flows.
        combine(*flows) { it.toList() }.collect(collector)
    }
}
