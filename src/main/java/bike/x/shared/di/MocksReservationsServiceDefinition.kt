/*
 * Provides ReservationsServiceMock as the ReservationsService, building a new instance on each
 * call and ignoring scope and parameters.
 */
package bike.x.shared.di

import bike.x.shared.mocks.ReservationsServiceMock
import bike.x.shared.service.ReservationsService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MocksReservationsServiceDefinition : (Scope, ParametersHolder) -> ReservationsService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ReservationsService {
        return ReservationsServiceMock()
    }
}
