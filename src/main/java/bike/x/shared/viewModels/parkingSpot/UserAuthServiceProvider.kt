/*
 * Gives a Koin component a deferred getter for UserAuthService, which is resolved only when the
 * lambda is called.
 */
package bike.x.shared.viewModels.parkingSpot

import bike.x.shared.service.UserAuthService
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Every call goes to the root scope with the qualifier and parameters fixed when the provider was
 * created.
 */
internal fun KoinComponent.UserAuthServiceProvider(
    qualifier: Qualifier? = null,
    parameters: ParametersDefinition? = null,
): () -> UserAuthService = {
    getKoin().scopeRegistry.rootScope.get<UserAuthService>(qualifier = qualifier, parameters = parameters)
}
