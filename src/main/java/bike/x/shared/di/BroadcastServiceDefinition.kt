/*
 * Koin definition for the broadcast service: each invoke call returns a new BroadcastServiceImpl,
 * ignoring the scope and parameters.
 */
package bike.x.shared.di

import bike.x.shared.service.BroadcastService
import bike.x.shared.service.BroadcastServiceImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class BroadcastServiceDefinition : (Scope, ParametersHolder) -> BroadcastService {
   override operator fun invoke(scope: Scope, parameters: ParametersHolder): BroadcastService {
       return BroadcastServiceImpl()
   }
}
