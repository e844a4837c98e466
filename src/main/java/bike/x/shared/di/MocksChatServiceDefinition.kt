/*
 * Provides ChatServiceMock as the ChatService, building a new instance per call and ignoring scope
 * and parameters.
 */
package bike.x.shared.di

import bike.x.shared.mocks.ChatServiceMock
import bike.x.shared.service.ChatService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MocksChatServiceDefinition : (Scope, ParametersHolder) -> ChatService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ChatService {
        return ChatServiceMock()
    }
}
