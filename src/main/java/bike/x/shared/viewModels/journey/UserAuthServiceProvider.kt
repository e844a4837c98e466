/*
 * Hands out UserAuthService through a function value; each invoke looks it up in Koin's root scope
 * with the stored qualifier and parameters.
 */
package bike.x.shared.viewModels.journey

import bike.x.shared.service.UserAuthService
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * The delegate which returns the [UserAuthService] instance using the parameters.
 */
class UserAuthServiceProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> UserAuthService {
    /**
     * The lookup is repeated on every call, and Koin throws if no matching definition exists.
     */
    override fun invoke() =
        component.getKoin().scopeRegistry.rootScope.get<UserAuthService>(
            clazz = UserAuthService::class,
            qualifier = qualifier,
            parameters = parameters
        )
}
