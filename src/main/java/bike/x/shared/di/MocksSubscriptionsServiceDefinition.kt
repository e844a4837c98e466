/*
 * Provides SubscriptionsServiceMock as the SubscriptionsService, building a new instance on each
 * call and ignoring scope and parameters.
 */
package bike.x.shared.di

import bike.x.shared.mocks.SubscriptionsServiceMock
import bike.x.shared.service.SubscriptionsService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MocksSubscriptionsServiceDefinition : (Scope, ParametersHolder) -> SubscriptionsService {

    override fun invoke(scope: Scope, parameters: ParametersHolder): SubscriptionsService =
        SubscriptionsServiceMock()
}
