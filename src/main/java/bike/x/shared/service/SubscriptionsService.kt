/*
 * Declares subscription lookups as flows: the plans and subscriptions tied to the user, a
 * subscription for a parking spot and bike type, a subscription by document reference, and the
 * bike types available at a parking spot.
 */
package bike.x.shared.service

import bike.x.shared.models.BikeType
import bike.x.shared.models.data.Subscription
import bike.x.shared.models.data.SubscriptionPlan

import dev.gitlive.firebase.firestore.DocumentReference

import kotlinx.coroutines.flow.Flow

interface SubscriptionsService {

    val userSubscriptionPlans: Flow<List<SubscriptionPlan>>
    val userSubscriptions: Flow<List<Subscription>>
    fun subscriptionForParkingSpot(
        parkingSpotId: String,
        bikeType: BikeType
    ): Flow<Subscription?>
    fun subscriptionByRef(
        subscriptionRef: DocumentReference
    ): Flow<Subscription?>

    fun availableBikeTypesAtParkingSpot(parkingSpotId: String): Flow<Set<BikeType>>
}
