/*
 * Builds a user model from UserData and derives reactive flows of its subscriptions, plans, pools
 * and parking spots. Subscriptions come from the injected SubscriptionsService. Each stage feeds
 * the next: resolved types, then subscriptions for this client, then valid plans, then pools, then
 * parking spots. Each stage uses transformLatest, so a new upstream list cancels the previous
 * inner combine.
 */
package bike.x.shared.models.data

import bike.x.shared.models.AppConfig
import bike.x.shared.models.SubscriptionType
import bike.x.shared.service.SubscriptionsService
import bike.x.shared.util.asDate
import com.splendo.kaluga.base.utils.Date
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.transformLatest
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class User(data: UserData, val displayName: String?, val isAnonymous: Boolean) : KoinComponent {

    private val appConfig: AppConfig = get()
    private val subscriptionsService: SubscriptionsService = get()

    /**
     * A null documentID throws NullPointerException while the User is built.
     */
    val uid: String = data.documentID!!
    val email: String = data.email
    val phoneNumber:String? = data.phoneNumber
    val creationDate: Date? = data.creationTimestamp?.asDate
    val freshChatRestoreId: String? = data.freshChatRestoreId

    private val subscriptions = subscriptionsService.userSubscriptions
    private val merchants: List<String> = data.merchants

    // Only emits once every subscription's type has been resolved
    private val types: Flow<List<SubscriptionType?>> = subscriptions.transformLatest { subscriptions ->
        val typeFlows = subscriptions.map { it.type }
        // combine over no flows emits nothing, so an empty list is emitted directly to keep
        // downstream flows emitting.
        emitAll(
            (if (typeFlows.isEmpty()) flowOf(emptyList()) else combine(typeFlows) { it.toList() })
                .filter { it.none { it == null } }
        )
    }
    /**
     * zip pairs the latest subscriptions and types by position and drops surplus entries if the
     * two lists differ in length.
     */
    val validSubscriptions: Flow<List<Subscription>> = subscriptions.combine(types) { subscriptions, types ->
        subscriptions.zip(types)
            .filter { it.second != null }
            .map { it.first }
            .filter {
                // Only subscriptions whose client equals the configured client are kept.
                it.client == appConfig.client
            }
    }
    /**
     * Plans that are null or fail isValid() are dropped after combining.
     */
    private val validSubscriptionPlans: Flow<List<SubscriptionPlan>> = validSubscriptions.transformLatest { validSubscriptions ->
        emitAll(if (validSubscriptions.isEmpty()) flowOf(emptyList()) else combine(validSubscriptions.map { it.subscriptionPlan }) { it.toList() })
    }.mapLatest { it.filterNotNull().filter { it.isValid() } }

    /**
     * True when every valid plan is a paying one. With no valid plans, all() is true and this
     * emits true.
     */
    val requiresPaymentInfo: Flow<Boolean> = validSubscriptionPlans.mapLatest { it.all { it.shouldPay } }

    /**
     * Each plan's pools flow is combined, and the resulting lists are flattened into one.
     */
    private val pools: Flow<List<Pool>> = validSubscriptionPlans.transformLatest { plans ->
        emitAll(if (plans.isEmpty()) flowOf(emptyList()) else combine(plans.map { it.pools }) { it.toList() })
    }.mapLatest {
        it.flatten()
    }

    /**
     * Null pools and null parkingSpots flows are skipped by mapNotNull.
     */
    val parkingSpots: Flow<List<ParkingSpot>> = pools.transformLatest { pools ->
        emitAll(pools.mapNotNull { it?.parkingSpots }.let { if (it.isEmpty()) flowOf(emptyList()) else combine(it) { it.toList() } })
    }.mapLatest {
        it.flatten()
    }

    override fun toString(): String {
        // merchants is included here, although displayName is not.
        return "${super.toString()} (id $uid email $email phone $phoneNumber merchants $merchants)"
    }


}
