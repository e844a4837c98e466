/*
 * Looks up the ActiveJourneysStateRepo through Koin each time the function is invoked, returning
 * it typed as Any? so the caller must cast.
 */
package bike.x.shared.viewModels.selectBike

import bike.x.shared.models.journey.ActiveJourneysStateRepo
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class SelectBikeViewModelActiveJourneysStateRepoInjection(private val component: KoinComponent, private val qualifier: Qualifier?, private val parameters: ParametersDefinition?): Function0<Any?> {
    override operator fun invoke(): Any?  {
        val koin: Koin = component.getKoin()
        // Always resolves from the root scope; a null qualifier selects the unnamed definition.
        return koin.scopeRegistry.rootScope.get<ActiveJourneysStateRepo>(ActiveJourneysStateRepo::class, qualifier, parameters)
    }
}
