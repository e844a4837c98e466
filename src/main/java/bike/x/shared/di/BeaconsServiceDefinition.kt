/*
 * Koin definition for the beacons service: each invoke call returns a new BeaconsServiceImpl and
 * ignores the scope and any parameters.
 */
package bike.x.shared.di

import bike.x.shared.service.BeaconsService
import bike.x.shared.service.BeaconsServiceImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class BeaconsServiceDefinition : (Scope, ParametersHolder) -> BeaconsService {
   override operator fun invoke(scope: Scope, parameters: ParametersHolder): BeaconsService {
       return BeaconsServiceImpl()
   }
}
