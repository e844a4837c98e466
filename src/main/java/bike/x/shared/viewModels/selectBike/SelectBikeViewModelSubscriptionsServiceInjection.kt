/*
 * Resolves SubscriptionsService from the Koin container held by the given component, on each call
 * of invoke.
 */
package bike.x.shared.viewModels.selectBike

import bike.x.shared.service.SubscriptionsService
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Holding the component instead of a Koin instance means getKoin is asked at call time, not at
 * construction.
 */
internal class SelectBikeViewModelSubscriptionsServiceInjection(private val component: KoinComponent, private val qualifier: Qualifier?, private val parameters: ParametersDefinition?): Function0<Any?> {
    override operator fun invoke(): Any?  {
        val koin: Koin = component.getKoin()
        return koin.scopeRegistry.rootScope.get<SubscriptionsService>(SubscriptionsService::class, qualifier, parameters)
    }
}
