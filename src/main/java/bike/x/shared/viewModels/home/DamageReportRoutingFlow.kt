package bike.x.shared.viewModels.home

import bike.x.shared.navigation.HomeRoutingNavigator

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Helper to construct a filtered flow for the damage report routing state.
 */
class DamageReportRoutingFlow(private val upstream: Flow<HomeRoutingNavigator.RoutingState>) : Flow<HomeRoutingNavigator.RoutingState.DamageReport> {
    /**
     * Each collect starts a new collection of upstream and passes on only DamageReport states.
     */
    override suspend fun collect(collector: FlowCollector<HomeRoutingNavigator.RoutingState.DamageReport>) {
        upstream.collect(DamageReportRoutingCollector(collector))
    }
}
