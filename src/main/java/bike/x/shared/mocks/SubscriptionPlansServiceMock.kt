/*
 * Any plan reference, whatever its id, yields DummySubscriptionPlans.subscriptionPlan in a flow
 * that emits once and completes.
 */
package bike.x.shared.mocks

import bike.x.shared.models.data.SubscriptionPlan
import bike.x.shared.service.SubscriptionPlansService

import dev.gitlive.firebase.firestore.DocumentReference

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

class SubscriptionPlansServiceMock : SubscriptionPlansService {

    override fun subscriptionPlanByRef(subscriptionPlanRef: DocumentReference): Flow<SubscriptionPlan?> =
        flowOf(DummySubscriptionPlans.subscriptionPlan)
}
