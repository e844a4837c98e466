/*
 * Turns a list of flows into one flow of lists of their latest values; an empty list emits one
 * empty list.
 */
package bike.x.shared.util

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf

inline fun <reified T> List<Flow<T>>.toFlowOrEmptyList(): Flow<List<T>> = if (isEmpty()) { flowOf(emptyList<T>()) } else { toFlow() }

inline fun <reified T> List<Flow<T>>.toFlow(): Flow<List<T>> = combine(*toList().toTypedArray()) { it.toList() }
