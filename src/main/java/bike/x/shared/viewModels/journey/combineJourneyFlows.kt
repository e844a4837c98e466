package bike.x.shared.viewModels.journey

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

/**
 * Emits the latest value of every flow as one list, in the order of [flows], once each has emitted.
 */
internal inline fun <reified T> combineJourneyFlows(flows: Array<Flow<T>>): Flow<List<T>> = combine(*flows) { it.toList() }
