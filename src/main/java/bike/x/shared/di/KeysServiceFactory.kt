/*
 * Koin definition function that builds a `KeysService` backed by a newly created
 * `KeysServiceImpl`.
 */
package bike.x.shared.di

import bike.x.shared.service.KeysService
import bike.x.shared.service.KeysServiceImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Factory for constructing `KeysService`
 */
internal object KeysServiceFactory : (Scope, ParametersHolder) -> KeysService {
    /**
     * Needs nothing from the scope and ignores the parameters, so every call constructs a separate
     * instance.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): KeysService {
        return KeysServiceImpl()
    }
}
