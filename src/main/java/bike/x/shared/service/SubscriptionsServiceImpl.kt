/*
 * Turns the logged-in user's Firestore subscription documents into flows of subscriptions, their
 * plans, and the bike types allowed at a parking spot. Every public flow starts from
 * userAuthService.loggedInUser through flatMapLatest, so each new user value cancels the previous
 * query and starts a new one. Active snapshots are decoded by decodeSubscription and wrapped as
 * Subscription, and each subscription's plan flow is merged with combine. Parking-spot lookups
 * start from the user's validSubscriptions, pick the plans linked to that spot, then match them
 * back against userSubscriptions.
 */
package bike.x.shared.service

import bike.x.shared.interfaces.FirestoreIdentifiable
import bike.x.shared.models.BikeType
import bike.x.shared.models.DocumentState
import bike.x.shared.models.data.Subscription
import bike.x.shared.models.data.SubscriptionData
import bike.x.shared.models.data.SubscriptionPlan
import bike.x.shared.util.queryDocumentByState
import com.splendo.kaluga.logging.debug
import dev.gitlive.firebase.firestore.DocumentReference
import dev.gitlive.firebase.firestore.DocumentSnapshot
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.transform
import org.koin.core.component.KoinComponent

@Suppress("SpellCheckingInspection")
class SubscriptionsServiceImpl : SubscriptionsService, KoinComponent {

    /**
     * Resolved from Koin's root scope on first access. userSubscriptions reads loggedInUser while
     * the object is being built, so this lookup runs at construction and the service must already
     * be registered.
     */
    private val userAuthService: UserAuthService by lazy {
        getKoin().scopeRegistry.rootScope.get()
    }

    private val firestoreService: FirestoreService by lazy {
        getKoin().scopeRegistry.rootScope.get()
    }

    override val userSubscriptions: Flow<List<Subscription>> = userAuthService.loggedInUser.flatMapLatest { userData ->
        val category: FirestoreService.Category = FirestoreService.Category.Subscriptions(userData.uid)
        // Only documents in the ACTIVE state in the user's Subscriptions category are queried.
        queryDocumentByState(category.query(), DocumentState.ACTIVE)
            .snapshots
            // snapshot errors end the stream without emitting
            .catch { }
            .transform { querySnapshot ->
                buildList {
                    querySnapshot.documents.forEach { documentSnapshot ->
                        if (documentSnapshot.exists) {
                            // Documents that fail to decode are dropped, so three documents with
                            // one malformed yield a list of two.
                            decodeSubscription(documentSnapshot)?.let { subscriptionData -> add(subscriptionData) }
                        } else {
                            debug("Document ${documentSnapshot.id} doesn't exists anymore")
                        }
                    }
                }.let { emit(it) }
            }.mapLatest {
                it.map { subscriptionData ->
                    Subscription(subscriptionData)
                }
            }
    }

    /**
     * With no subscriptions this is an empty list, as combine over no flows emits nothing.
     */
    override val userSubscriptionPlans: Flow<List<SubscriptionPlan>> = userSubscriptions.flatMapLatest { subscriptions ->
        if (subscriptions.isEmpty()) flowOf(emptyList()) else combine(subscriptions.map {
            it.subscriptionPlan
        }) {
            // combine waits until every plan flow has emitted once, then gives their latest values
            // in subscription order.
            it.toList()
        }
    }.mapLatest {
        // Plans that resolved to null are removed, so [A, null, B] becomes [A, B].
        it.filterNotNull()
    }

    override fun availableBikeTypesAtParkingSpot(parkingSpotId: String): Flow<Set<BikeType>> {
        // toSet merges duplicates, so a bike type offered by two plans appears once.
        return subscriptionsPlansForParkingSpot(parkingSpotId).mapLatest { subscriptionPlans ->
            subscriptionPlans.flatMap { it.bikeTypes }.filterNotNull().toSet()
        }
    }

    override fun subscriptionByRef(subscriptionRef: DocumentReference): Flow<Subscription?> {

        // The try covers only creating the flow. Errors during collection are swallowed by catch
        // instead, so flowOf(null) is used only if building the flow throws.
        return try {
            // snapshot errors end the stream without emitting
            subscriptionRef.snapshots.catch { }.transform<DocumentSnapshot, SubscriptionData?> { documentSnapshot ->
                val data = decodeSubscription(documentSnapshot)
                // A failed decode emits null rather than ending the flow, so collectors see the
                // subscription as absent.
                emit(data)
            }

        } catch (e: Exception) {
            debug("Failed to fetch document ${subscriptionRef.path}")
            flowOf(null)
        }.mapLatest {
            it?.let { Subscription(it) }
        }
    }

    override fun subscriptionForParkingSpot(parkingSpotId: String, bikeType: BikeType): Flow<Subscription?> {
        // A paying plan that offers bikeType wins, otherwise the first plan that offers it. With
        // no such plan this is null.
        return subscriptionsPlansForParkingSpot(parkingSpotId).mapLatest {
            it.filter { plan ->
                plan.bikeTypes.contains(bikeType)
            }.let { plans ->
                plans.firstOrNull { plan ->
                    plan.shouldPay
                } ?: plans.firstOrNull()
            }
        }.flatMapLatest { subscriptionPlan ->
            userSubscriptions.mapLatest {
                // When no plan matched, subscriptionPlan is null and this always yields null. Each
                // new userSubscriptions value runs the match again.
                it.firstOrNull { subscription ->
                    subscriptionPlan != null && subscription.hasPlan(subscriptionPlan)
                }
            }
        }
    }

    /**
     * Both flatMapLatest steps restart the lookup when either the user or their valid
     * subscriptions change.
     */
    private fun subscriptionsPlansForParkingSpot(parkingSpotId: String): Flow<List<SubscriptionPlan>> = userAuthService.loggedInUser.flatMapLatest {
        it.validSubscriptions
    }.flatMapLatest {
        // Only the first element of parkingSpots is searched, and at most one plan per
        // subscription is added. With no plan for the spot this is an empty list, as combine over
        // no flows emits nothing.
        buildList {
            it.forEach { subscription ->
                subscription.parkingSpots.firstOrNull()?.mapNotNull { parkingSpot ->
                    if (parkingSpot.uid == parkingSpotId) {
                        subscription.subscriptionPlan
                    } else {
                        null
                    }
                }?.firstOrNull()?.let(::add)
            }
        }.let { plans -> if (plans.isEmpty()) flowOf(emptyList()) else combine(plans) { it.toList() } }
    }.mapLatest {
        it.filterNotNull()
    }

    private fun decodeSubscription(
        snapshot: DocumentSnapshot
    ): SubscriptionData? = try {
        // documentID is set from the snapshot id only when the decoded object implements
        // FirestoreIdentifiable.
        snapshot.data<SubscriptionData>().also {
            (it as? FirestoreIdentifiable)?.documentID = snapshot.id
        }
    } catch (e: Exception) {
        // Any decode exception is logged and turned into null, which callers skip or pass on.
        debug("Failed to decode ${snapshot.reference.path} $e")
        null
    }
}
