/*
 * Declares a stream of the subscription plan that a Firestore document reference points to, or
 * null.
 */
package bike.x.shared.service

import bike.x.shared.models.data.SubscriptionPlan

import dev.gitlive.firebase.firestore.DocumentReference

import kotlinx.coroutines.flow.Flow

interface SubscriptionPlansService {
    fun subscriptionPlanByRef(subscriptionPlanRef: DocumentReference): Flow<SubscriptionPlan?>
}
