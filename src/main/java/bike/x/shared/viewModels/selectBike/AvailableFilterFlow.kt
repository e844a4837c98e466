/*
 * Wraps an upstream flow so that each collection runs it through AvailableFilterCollector, keeping
 * only Available selection states.
 */
package bike.x.shared.viewModels.selectBike

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class AvailableFilterFlow(private val upstream: Flow<Any?>): Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        upstream.collect(AvailableFilterCollector(collector))
    }
}
