/*
 * Provides a new HomeRoutingNavigator on each call, with no dependencies taken from scope or
 * parameters.
 */
package bike.x.shared.di

import bike.x.shared.navigation.HomeRoutingNavigator
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SharedHomeRoutingNavigatorDefinition : (Scope, ParametersHolder) -> HomeRoutingNavigator {
    override fun invoke(scope: Scope, parameters: ParametersHolder): HomeRoutingNavigator {
        return HomeRoutingNavigator()
    }
}
