/*
 * Defers fetching ParkingSpotsService from Koin until invoke runs, then returns the resolved
 * instance as an untyped value.
 */
package bike.x.shared.viewModels.selectBike

import bike.x.shared.service.ParkingSpotsService
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class SelectBikeViewModelParkingSpotsServiceInjection(private val component: KoinComponent, private val qualifier: Qualifier?, private val parameters: ParametersDefinition?): Function0<Any?> {
    override operator fun invoke(): Any?  {
        val koin: Koin = component.getKoin()
        // The lookup targets the root scope, not any scope the component itself may own.
        return koin.scopeRegistry.rootScope.get<ParkingSpotsService>(ParkingSpotsService::class, qualifier, parameters)
    }
}
