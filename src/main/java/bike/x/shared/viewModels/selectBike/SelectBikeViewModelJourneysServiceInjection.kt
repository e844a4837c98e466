/*
 * Wraps a Koin lookup of JourneysService in a no-argument function, so the service is fetched only
 * when invoked.
 */
package bike.x.shared.viewModels.selectBike

import bike.x.shared.service.JourneysService
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class SelectBikeViewModelJourneysServiceInjection(private val component: KoinComponent, private val qualifier: Qualifier?, private val parameters: ParametersDefinition?): Function0<Any?> {
    override operator fun invoke(): Any?  {
        val koin: Koin = component.getKoin()
        // Qualifier and parameters are passed through unchanged; Koin throws if no matching
        // definition exists.
        return koin.scopeRegistry.rootScope.get<JourneysService>(JourneysService::class, qualifier, parameters)
    }
}
