/*
 * Koin definition function that builds a `MapService` backed by a newly created `MapServiceImpl`.
 */
package bike.x.shared.di

import bike.x.shared.service.MapService
import bike.x.shared.service.MapServiceImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Factory for constructing `MapService`
 */
internal object MapServiceFactory : (Scope, ParametersHolder) -> MapService {
    /**
     * Each call constructs a separate instance and draws nothing from the scope or parameters.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): MapService {
        return MapServiceImpl()
    }
}
