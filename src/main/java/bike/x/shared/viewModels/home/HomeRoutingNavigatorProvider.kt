/*
 * Resolves a HomeRoutingNavigator from Koin's root scope on each call, as a Function0 that can
 * stand in for a plain no-argument lambda.
 */
package bike.x.shared.viewModels.home

import bike.x.shared.navigation.HomeRoutingNavigator
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class HomeRoutingNavigatorProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : Function0<HomeRoutingNavigator> {
    /**
     * A null qualifier picks the unqualified definition, and the parameters lambda, if any, is
     * passed on with every lookup.
     */
    override fun invoke(): HomeRoutingNavigator = component.getKoin().scopeRegistry.rootScope.get(
        HomeRoutingNavigator::class,
        qualifier = qualifier,
        parameters = parameters
    )
}
