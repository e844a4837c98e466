/*
 * Every subscription plan id is ignored and gets the same list holding only
 * DummyPaymentConfigurations.configuration, emitted once.
 */
package bike.x.shared.mocks

import bike.x.shared.models.data.PaymentConfiguration
import bike.x.shared.service.PaymentConfigurationsService

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

class PaymentConfigurationsServiceMock : PaymentConfigurationsService {

    override fun configurationsForPlan(subscriptionPlanId: String): Flow<List<PaymentConfiguration>> =
        flowOf(listOf(DummyPaymentConfigurations.configuration))
}
