/*
 * Lets callers hold a function that resolves JourneysService from Koin's root scope on each
 * invocation.
 */
package bike.x.shared.viewModels.journey

import bike.x.shared.service.JourneysService
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class JourneysServiceLookup(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> JourneysService {
    /**
     * The qualifier and parameters, either of which may be null, are passed unchanged to the
     * root-scope get.
     */
    override fun invoke(): JourneysService = component.getKoin().scopeRegistry.rootScope.get<JourneysService>(qualifier, parameters)
}
