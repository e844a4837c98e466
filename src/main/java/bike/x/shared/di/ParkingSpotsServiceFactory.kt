/*
 * Koin definition function that builds a `ParkingSpotsService` by instantiating
 * `ParkingSpotsServiceImpl` with no constructor arguments.
 */
package bike.x.shared.di

import bike.x.shared.service.ParkingSpotsService
import bike.x.shared.service.ParkingSpotsServiceImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Factory for constructing `ParkingSpotsService`
 */
internal object ParkingSpotsServiceFactory : (Scope, ParametersHolder) -> ParkingSpotsService {
    /**
     * The scope and parameters are unused, so every call yields a new, independent implementation
     * object.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): ParkingSpotsService {
        return ParkingSpotsServiceImpl()
    }
}
