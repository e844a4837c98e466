/*
 * Defines one valid subscription with id "1" for a mock client, pointing at subscription plan "1",
 * which is the sample plan's id.
 */
package bike.x.shared.mocks

import bike.x.shared.models.data.Subscription
import bike.x.shared.models.data.SubscriptionData
import bike.x.shared.service.FirestoreService.Category.SubscriptionPlans

internal object DummySubscriptions {

  val subscription = Subscription(
    SubscriptionData(
      documentID = "1",
      client = "mock.xbike",
      subscriptionPlan = SubscriptionPlans.document("1"),
      valid = true,
    )
  )
}
