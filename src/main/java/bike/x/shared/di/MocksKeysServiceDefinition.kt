/*
 * Provides KeysServiceMock as the KeysService, building a new mock per call and ignoring scope and
 * parameters.
 */
package bike.x.shared.di

import bike.x.shared.mocks.KeysServiceMock
import bike.x.shared.service.KeysService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MocksKeysServiceDefinition : (Scope, ParametersHolder) -> KeysService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): KeysService {
        return KeysServiceMock()
    }
}
