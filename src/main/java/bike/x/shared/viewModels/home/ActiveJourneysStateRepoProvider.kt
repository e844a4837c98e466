/*
 * Resolves an ActiveJourneysStateRepo from Koin's root scope on each call, so it can be passed
 * wherever a no-argument function returning the repo is expected.
 */
package bike.x.shared.viewModels.home

import bike.x.shared.models.journey.ActiveJourneysStateRepo
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class ActiveJourneysStateRepoProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : Function0<ActiveJourneysStateRepo> {
    /**
     * The lookup goes to the root scope rather than any scope of the component, and Koin throws if
     * no definition matches.
     */
    override fun invoke(): ActiveJourneysStateRepo = component.getKoin().scopeRegistry.rootScope.get(
        ActiveJourneysStateRepo::class,
        qualifier = qualifier,
        parameters = parameters
    )
}
