/*
 * Acts as a () -> GeoParkingSpotService provider. Every invoke asks the component's Koin root
 * scope for that service with the stored qualifier and parameters, and a null qualifier or null
 * parameters lambda is handed on as null.
 */
package bike.x.shared.viewModels.journey

import bike.x.shared.service.GeoParkingSpotService
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

open internal class JourneyViewModelGeoLookup(private val component: KoinComponent,
                                                   private val qualifier: Qualifier?,
                                                   private val parameters: (() -> ParametersHolder)?) : () -> GeoParkingSpotService {

    override fun invoke(): GeoParkingSpotService {
        return component.getKoin().scopeRegistry
                .rootScope.get(GeoParkingSpotService::class, qualifier, parameters)
    }
}
