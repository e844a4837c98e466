/*
 * Defines one active, valid plan for merchant "x.bike" that covers pools "1", "2" and "3" and has
 * a reservation lifetime of 33.
 */
package bike.x.shared.mocks

import bike.x.shared.models.data.SubscriptionPlan
import bike.x.shared.models.data.SubscriptionPlanData
import bike.x.shared.service.FirestoreService.Category.Pools

object DummySubscriptionPlans {

  val subscriptionPlan = SubscriptionPlan(
    SubscriptionPlanData(
      documentID = "1",
      merchant = "x.bike",
      name = "mock_plan",
      pools = listOf(
        Pools.document("1"),
        Pools.document("2"),
        Pools.document("3"),
      ),
      reservationLifetime = 33,
      type = "type?",
      valid = true,
      active = true,
    )
  )
}
