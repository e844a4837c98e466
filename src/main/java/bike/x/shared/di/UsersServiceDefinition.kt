/*
 * Koin definition for the users service: each invoke call returns a new UsersServiceImpl, ignoring
 * the scope and parameters.
 */
package bike.x.shared.di

import bike.x.shared.service.UsersService
import bike.x.shared.service.UsersServiceImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class UsersServiceDefinition : (Scope, ParametersHolder) -> UsersService {
    override operator fun invoke(scope: Scope, parameters: ParametersHolder): UsersService {
        return UsersServiceImpl()
    }
}
