/*
 * Wraps an upstream string flow so that each collection forwards only values whose length equals
 * MAX_DIGITS, via FourCharFilterCollector.
 */
package bike.x.shared.viewModels.selectBike

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class FilteredBikeNumberFlow(private val upstream: Flow<String>): Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(FourCharFilterCollector(collector))
    }
}
