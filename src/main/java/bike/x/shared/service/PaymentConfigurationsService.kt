/*
 * Declares the lookup of payment configurations by subscription plan, returned as a Flow of lists.
 */
package bike.x.shared.service

import bike.x.shared.models.data.PaymentConfiguration
import kotlinx.coroutines.flow.Flow

interface PaymentConfigurationsService {

    /**
     * Fetch the [PaymentConfiguration] for a specific subscription plan
     */
    fun configurationsForPlan(subscriptionPlanId: String): Flow<List<PaymentConfiguration>>
}
