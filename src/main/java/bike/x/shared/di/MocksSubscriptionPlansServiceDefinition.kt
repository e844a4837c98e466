/*
 * Provides SubscriptionPlansServiceMock as the SubscriptionPlansService, building a new mock on
 * each call and ignoring both scope and parameters.
 */
package bike.x.shared.di

import bike.x.shared.mocks.SubscriptionPlansServiceMock
import bike.x.shared.service.SubscriptionPlansService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MocksSubscriptionPlansServiceDefinition : (Scope, ParametersHolder) -> SubscriptionPlansService {

    override fun invoke(scope: Scope, parameters: ParametersHolder): SubscriptionPlansService =
        SubscriptionPlansServiceMock()
}
