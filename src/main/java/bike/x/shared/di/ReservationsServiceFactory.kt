/*
 * Koin definition function that builds a `ReservationsService` by creating a new
 * `ReservationsServiceImpl` with no dependencies.
 */
package bike.x.shared.di

import bike.x.shared.service.ReservationsService
import bike.x.shared.service.ReservationsServiceImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Factory for constructing `ReservationsService`
 */
internal object ReservationsServiceFactory : (Scope, ParametersHolder) -> ReservationsService {
    /**
     * Each call returns a separate instance, and both the scope and the lookup parameters are
     * ignored.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): ReservationsService {
        return ReservationsServiceImpl()
    }
}
