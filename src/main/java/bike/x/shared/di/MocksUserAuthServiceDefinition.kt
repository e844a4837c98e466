/*
 * Builds a UserAuthService mock whose logged-in state is chosen once, when this definition is
 * constructed, and reused for every mock.
 */
package bike.x.shared.di

import bike.x.shared.mocks.UserAuthServiceMock
import bike.x.shared.service.UserAuthService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class MocksUserAuthServiceDefinition(
    private val isLoggedIn: Boolean,
) : (Scope, ParametersHolder) -> UserAuthService {

    override fun invoke(scope: Scope, parameters: ParametersHolder): UserAuthService =
        UserAuthServiceMock(isLoggedIn)
}
