package bike.x.shared.mocks

import bike.x.shared.models.data.Subscription
import bike.x.shared.models.data.SubscriptionData
import bike.x.shared.service.FirestoreService.Category.SubscriptionPlans

private object DummySubscriptions {

  val subscription = Subscription(
    SubscriptionData(
      uid = "1",
      vendor = "mock.xbike",
      plan = SubscriptionPlans.document("1"),
      isActive = true,
    )
  )
}
