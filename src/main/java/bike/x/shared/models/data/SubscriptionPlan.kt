package bike.x.shared.models.data

import bike.x.shared.models.AppVariant
import bike.x.shared.models.BikeType
import bike.x.shared.models.SubscriptionType
import bike.x.shared.service.PaymentConfigurationsService
import bike.x.shared.service.PoolsService
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class SubscriptionPlan(data: SubscriptionPlanData): KoinComponent {
    private val appVariant: AppVariant = get()
    private val paymentConfigurationsService: PaymentConfigurationsService = get()
    private val poolsService: PoolsService = get()

    /**
     * Construction throws if the document has no ID, since the payment configuration lookup is
     * keyed by it.
     */
    val uid: String = data.documentID!!

    val type: SubscriptionType? = SubscriptionType(data.type)
    val reservationLifetime: Int = data.reservationLifetime
    /**
     * Construction throws when bikeTypes is null; an empty list is accepted.
     */
    val bikeTypes: List<BikeType?> = data.bikeTypes!!.map { BikeType(it) }
    val shouldPay: Boolean = type?.shouldPay ?:false
    val merchant: String = data.merchant

    private val flows = data.pools.map { poolsService.poolByRef(it) }.toTypedArray()
    /**
     * Emits only after every pool flow has emitted at least once; the list keeps the order of
     * data.pools and is rebuilt whenever any one pool changes. A plan without pools emits an empty
     * list, as combine over no flows emits nothing.
     */
    val pools: Flow<List<Pool>> = if (flows.isEmpty()) flowOf(emptyList()) else combine(*flows) { it.filterNotNull() }

    //ToDo: What if there are many configurations of the same produced to a same plan?
    val paymentConfiguration = paymentConfigurationsService.configurationsForPlan(uid)
            .mapLatest { it.firstOrNull() }

    fun isValid(): Boolean = type in appVariant.allowedSubscriptionTypes

    override fun toString(): String {
        return "${super.toString()} (id: $uid type: $type isValid: ${isValid()})"
    }
}
