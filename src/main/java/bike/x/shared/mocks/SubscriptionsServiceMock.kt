/*
 * Serves fixed subscription data as one-shot flows for SubscriptionsService callers and ignores
 * every argument. Each property getter builds a new flowOf on every read.
 * subscriptionForParkingSpot derives its value from userSubscriptions, so it emits the same dummy
 * subscription as the other lookups.
 */
package bike.x.shared.mocks

import bike.x.shared.models.BikeType
import bike.x.shared.models.data.Subscription
import bike.x.shared.models.data.SubscriptionPlan
import bike.x.shared.service.SubscriptionsService
import dev.gitlive.firebase.firestore.DocumentReference
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest

class SubscriptionsServiceMock : SubscriptionsService {

    override val userSubscriptions: Flow<List<Subscription>>
        get() = flowOf(listOf(DummySubscriptions.subscription))

    override val userSubscriptionPlans: Flow<List<SubscriptionPlan>>
        get() = flowOf(listOf(DummySubscriptionPlans.subscriptionPlan))

    override fun availableBikeTypesAtParkingSpot(parkingSpotId: String): Flow<Set<BikeType>> {
        return flowOf(setOf(BikeType.CARGO, BikeType.E_BIKE, BikeType.STANDARD))
    }

    override fun subscriptionByRef(subscriptionRef: DocumentReference): Flow<Subscription?> {
        return flowOf(DummySubscriptions.subscription)
    }

    override fun subscriptionForParkingSpot(parkingSpotId: String, bikeType: BikeType): Flow<Subscription?> {
        // mapLatest picks the first list entry, and an empty list would yield null; parkingSpotId
        // and bikeType take no part.
        return userSubscriptions.mapLatest { subscriptions ->
            subscriptions.firstOrNull()
        }
    }
}
