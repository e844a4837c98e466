/*
 * Koin definition function that builds a `PermissionsService` backed by a newly created
 * `PermissionsServiceImpl`.
 */
package bike.x.shared.di

import bike.x.shared.service.PermissionsService
import bike.x.shared.service.PermissionsServiceImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Factory for constructing `PermissionsService`
 */
internal object PermissionsServiceFactory : (Scope, ParametersHolder) -> PermissionsService {
    /**
     * The implementation takes no constructor arguments, so the scope and parameters are ignored
     * and each call returns a fresh instance.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): PermissionsService {
        return PermissionsServiceImpl()
    }
}
