/*
 * Koin definition function that builds a `LocationMonitoringService` using
 * `LocationMonitoringImpl` as the concrete type.
 */
package bike.x.shared.di

import bike.x.shared.service.LocationMonitoringImpl
import bike.x.shared.service.LocationMonitoringService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Factory for constructing `LocationMonitoringService`
 */
internal object LocationMonitoringServiceFactory : (Scope, ParametersHolder) -> LocationMonitoringService {
    /**
     * Each call creates a new `LocationMonitoringImpl` without consulting the scope or any passed
     * parameters.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): LocationMonitoringService {
        return LocationMonitoringImpl()
    }
}
