/*
 * Resolves an ActiveJourneysStateRepo from Koin's root scope whenever this function object is
 * invoked, passing the stored qualifier and parameters.
 */
package bike.x.shared.viewModels.journey

import bike.x.shared.models.journey.ActiveJourneysStateRepo
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class ActiveJourneysStateRepoLookup(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> ActiveJourneysStateRepo {
    /**
     * Each call does a fresh lookup, so nothing is cached in this class.
     */
    override fun invoke(): ActiveJourneysStateRepo = component.getKoin().scopeRegistry.rootScope.get<ActiveJourneysStateRepo>(qualifier, parameters)
}
