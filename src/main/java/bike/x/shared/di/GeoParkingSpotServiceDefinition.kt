/*
 * Koin definition for geo parking spots: each invoke call returns a new GeoParkingSpotServiceImpl,
 * with the scope and parameters left unused.
 */
package bike.x.shared.di

import bike.x.shared.service.GeoParkingSpotService
import bike.x.shared.service.GeoParkingSpotServiceImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class GeoParkingSpotServiceDefinition : (Scope, ParametersHolder) -> GeoParkingSpotService {
   override operator fun invoke(scope: Scope, parameters: ParametersHolder): GeoParkingSpotService {
       return GeoParkingSpotServiceImpl()
   }
}
