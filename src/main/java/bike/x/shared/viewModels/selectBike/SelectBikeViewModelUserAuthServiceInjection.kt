/*
 * Provides a no-argument function that fetches UserAuthService from Koin's root scope when
 * invoked, typed as Any?.
 */
package bike.x.shared.viewModels.selectBike

import bike.x.shared.service.UserAuthService
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class SelectBikeViewModelUserAuthServiceInjection(private val component: KoinComponent, private val qualifier: Qualifier?, private val parameters: ParametersDefinition?): Function0<Any?> {
    override operator fun invoke(): Any?  {
        val koin: Koin = component.getKoin()
        // Null parameters means Koin supplies no injection parameters to the definition's factory.
        return koin.scopeRegistry.rootScope.get<UserAuthService>(UserAuthService::class, qualifier, parameters)
    }
}
