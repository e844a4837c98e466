package bike.x.shared.models.data

import bike.x.shared.models.SubscriptionType
import bike.x.shared.service.SubscriptionPlansService
import dev.gitlive.firebase.firestore.DocumentReference
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class Subscription constructor(data: SubscriptionData) : KoinComponent {
    private val subscriptionPlansService: SubscriptionPlansService = get()

    /**
     * Throws if the data has no document ID.
     */
    val uid: String = data.documentID!!

    val client: String? = data.client

    private val subscriptionPlanReference:DocumentReference? = data.subscriptionPlan

    val subscriptionPlan: Flow<SubscriptionPlan?> = subscriptionPlanReference?.let{
        subscriptionPlansService.subscriptionPlanByRef(it)
    } ?: flowOf(null)

    val paymentConfiguration = subscriptionPlan.flatMapLatest {
        it?.paymentConfiguration ?: flowOf(null)
    }

    /**
     * A null plan is dropped, so the last pools stay in effect.
     */
    private val pools = subscriptionPlan.filterNotNull().flatMapLatest { it.pools }

    // Combines the parking spot flows of every pool and flattens them into one list
    val parkingSpots = pools
        .flatMapLatest {
            // Nothing is emitted until every pool's spot flow has emitted once; with no pools this
            // is an empty list, as combine over no flows emits nothing. Null pools are skipped.
            it.mapNotNull { pool -> pool?.parkingSpots }.let { flows ->
                if (flows.isEmpty()) flowOf(emptyList()) else combine(flows) { spots -> spots.toList() }
            }
        }
        .mapLatest { it.flatten() }

    val type: Flow<SubscriptionType?> = subscriptionPlan.mapLatest { it?.type }
    val isValid = type.mapLatest { it != null }

    /**
     * Always false when no plan is referenced.
     */
    fun hasPlan(subscriptionPlan: SubscriptionPlan) = subscriptionPlanReference?.id == subscriptionPlan.uid

    override fun toString(): String {
        return super.toString()+" (id: $uid client: $client plan: ${subscriptionPlanReference?.path})"
    }
}
