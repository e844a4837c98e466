/*
 * Supplies ParkingSpotsService on demand. Invoking it looks the service up in the Koin root scope
 * reached through the given component, using the qualifier and parameters captured at
 * construction, and returns what Koin resolves.
 */
package bike.x.shared.viewModels.journey

import bike.x.shared.service.ParkingSpotsService
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

open internal class JourneyViewModelParkingLookup(private val component: KoinComponent,
                                                   private val qualifier: Qualifier?,
                                                   private val parameters: (() -> ParametersHolder)?) : () -> ParkingSpotsService {

    override fun invoke(): ParkingSpotsService {
        return component.getKoin().scopeRegistry
                .rootScope.get(ParkingSpotsService::class, qualifier, parameters)
    }
}
