/*
 * Resolves a UserAuthService from Koin's root scope on each call, exposed as a Function0 so
 * callers need no Koin access.
 */
package bike.x.shared.viewModels.home

import bike.x.shared.service.UserAuthService
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class UserAuthServiceProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : Function0<UserAuthService> {
    /**
     * A null qualifier means the unqualified definition is used; Koin throws if UserAuthService
     * has no matching definition.
     */
    override fun invoke(): UserAuthService = component.getKoin().scopeRegistry.rootScope.get(
        UserAuthService::class,
        qualifier = qualifier,
        parameters = parameters
    )
}
