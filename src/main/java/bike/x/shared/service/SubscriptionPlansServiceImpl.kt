/*
 * Streams a subscription plan by listening to snapshots of the referenced document. Each snapshot
 * is decoded into SubscriptionPlanData and given its document ID, then wrapped in a
 * SubscriptionPlan. A decode failure is logged and emitted as null.
 */
package bike.x.shared.service

import bike.x.shared.interfaces.FirestoreIdentifiable
import bike.x.shared.models.data.SubscriptionPlan
import bike.x.shared.models.data.SubscriptionPlanData

import com.splendo.kaluga.logging.debug

import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.DocumentReference
import dev.gitlive.firebase.firestore.firestore

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest

import org.koin.core.component.KoinComponent

class SubscriptionPlansServiceImpl : SubscriptionPlansService, KoinComponent {

    /**
     * Resolved lazily from the Koin root scope on first access, with no qualifier or parameters.
     */
    private val firestoreService: FirestoreService by lazy {
        getKoin().scopeRegistry.rootScope.get(FirestoreService::class, null, null)
    }

    override fun subscriptionPlanByRef(
        subscriptionPlanRef: DocumentReference
    ): Flow<SubscriptionPlan?> {
        // The injected service is resolved before the document is looked up
        firestoreService
        // Rebuilds the reference from its path against the default Firebase.firestore instance.
        val reference = Firebase.firestore.document(subscriptionPlanRef.path)
        // This try only covers building the flow; errors raised while collecting are handled by
        // catch and the inner try instead.
        val planDataFlow: Flow<SubscriptionPlanData?> = try {
            reference.snapshots
                .catch { }
                .map { snapshot ->
                    try {
                        snapshot.data<SubscriptionPlanData>().also {
                            (it as? FirestoreIdentifiable)?.documentID = snapshot.id
                        }
                    } catch (e: Exception) {
                        debug("Failed to decode " + snapshot.reference.path + " " + e)
                        null
                    }
                }
        } catch (e: Exception) {
            debug("Failed to fetch document " + reference.path)
            flowOf(null)
        }
        // A null from a failed fetch or decode passes through as null rather than a plan.
        return planDataFlow.mapLatest {
            if (it != null) {
                SubscriptionPlan(it)
            } else null
        }
    }
}
