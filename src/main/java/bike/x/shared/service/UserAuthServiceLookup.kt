/*
 * Resolves a UserAuthService from the Koin root scope on every call, with the saved qualifier and
 * parameters, letting it act as a () -> UserAuthService provider.
 */
package bike.x.shared.service

import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class UserAuthServiceLookup(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> UserAuthService {
    override fun invoke(): UserAuthService = component.getKoin().scopeRegistry.rootScope.get(
        clazz = UserAuthService::class,
        qualifier = qualifier,
        parameters = parameters
    )
}
