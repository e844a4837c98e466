/*
 * Koin definition for the bikes service: each invoke call returns a new BikesServiceImpl, with the
 * scope and parameters left unused.
 */
package bike.x.shared.di

import bike.x.shared.service.BikesService
import bike.x.shared.service.BikesServiceImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class BikesServiceDefinition : (Scope, ParametersHolder) -> BikesService {
    override operator fun invoke(scope: Scope, parameters: ParametersHolder): BikesService {
      return BikesServiceImpl()
    }
}
