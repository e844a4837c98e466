/*
 * Forwards every value of a flow into this collector.
 */
package bike.x.shared.viewModels.journey

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/**
 * There are no lambda parameters, so inlining brings no gain; the warning is silenced.
 */
@Suppress("NOTHING_TO_INLINE")
internal inline suspend fun <T> FlowCollector<T>.emitFlow(flow: Flow<T>) = emitAll(flow)
