/*
 * Resolves a PermissionsService from Koin's root scope on each call, packaged as a Function0 for
 * code that expects a no-argument supplier.
 */
package bike.x.shared.viewModels.home

import bike.x.shared.service.PermissionsService
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class PermissionsServiceProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : Function0<PermissionsService> {
    /**
     * The lookup always targets the root scope; a null qualifier selects the default definition,
     * and null parameters pass none.
     */
    override fun invoke(): PermissionsService = component.getKoin().scopeRegistry.rootScope.get(
        PermissionsService::class,
        qualifier = qualifier,
        parameters = parameters
    )
}
