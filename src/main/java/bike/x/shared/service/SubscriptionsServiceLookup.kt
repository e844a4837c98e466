/*
 * Gets a SubscriptionsService from the Koin root scope each time it is invoked, applying the
 * stored qualifier and parameters, so it can stand in as a plain provider function.
 */
package bike.x.shared.service

import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class SubscriptionsServiceLookup(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> SubscriptionsService {
    override fun invoke(): SubscriptionsService = component.getKoin().scopeRegistry.rootScope.get(
        clazz = SubscriptionsService::class,
        qualifier = qualifier,
        parameters = parameters
    )
}
