/*
 * Wraps Firestore access: a Category value names a collection (some nested under a parent
 * document) and builds that collection, its documents and its base query. Writes go through
 * create, update or deactivate into batch, which opens one WriteBatch, runs the block on a
 * FirestoreBatch wrapper, commits, and returns the block's result or any exception as
 * PerformActionState. The batch helpers set the item's active flag and stamp server and device
 * timestamps next to the encoded item. Reads start from Category.query(), apply an optional filter
 * and a document-state filter, then decode each snapshot document and attach its id, dropping
 * documents that fail to decode. Listener errors are logged and end the flow.
 */
package bike.x.shared.service

import bike.x.shared.interfaces.FirestoreDocument
import bike.x.shared.interfaces.FirestoreIdentifiable
import bike.x.shared.models.DocumentState
import bike.x.shared.models.TimeConstants
import bike.x.shared.models.data.Journey
import bike.x.shared.models.data.User
import bike.x.shared.util.PerformActionState
import bike.x.shared.util.queryDocumentByState

import com.google.firebase.Timestamp

import com.splendo.kaluga.logging.debug

import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.decode
import dev.gitlive.firebase.firestore.ChangeType
import dev.gitlive.firebase.firestore.CollectionReference
import dev.gitlive.firebase.firestore.DocumentReference
import dev.gitlive.firebase.firestore.DocumentSnapshot
import dev.gitlive.firebase.firestore.FieldValue
import dev.gitlive.firebase.firestore.Filter
import dev.gitlive.firebase.firestore.FilterBuilder
import dev.gitlive.firebase.firestore.Query
import dev.gitlive.firebase.firestore.WriteBatch
import dev.gitlive.firebase.firestore.firestore
import dev.gitlive.firebase.firestore.timestampNow
import dev.gitlive.firebase.firestore.where

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest

/**
 * Keeps no state of its own; every call goes through Firebase.firestore, so any instance behaves
 * the same.
 */
class FirestoreService {

    /**
     * KEYS, PAYMENT_CONFIGURATIONS and SUBSCRIPTIONS are also used as subcollection names under a
     * parent document in Category.collectionPath.
     */
    enum class Collection(val path: String) {
        BIKES("bikes"),
        JOURNEYS("journeys"),
        KEYS("keys"),
        LOCKS("locks"),
        PARKING_SPOTS("parkingSpots"),
        PAYMENT_CONFIGURATIONS("paymentConfigurations"),
        PAYMENT_INFOS("paymentInfos"),
        POOLS("pools"),
        RESERVATIONS("reservations"),
        SUBSCRIPTION_PLANS("subscriptionPlans"),
        SUBSCRIPTIONS("subscriptions"),
        USERS("users")
    }

    /**
     * Names written by the batch helpers or compared in Category.query; a typo here silently
     * targets a different field.
     */
    enum class Field(val value: String) {
        ACTIVATION_TIMESTAMP("activationTimestamp"),
        ACTIVATION_TIMESTAMP_LOCAL("activationTimestampLocal"),
        ACTIVE("active"),
        CREATION_TIMESTAMP("creationTimestamp"),
        DEACTIVATION_TIMESTAMP("deactivationTimestamp"),
        DEACTIVATION_TIMESTAMP_LOCAL("deactivationTimestampLocal"),
        PARKING_SPOT("parkingSpot"),
        PUBLIC("public"),
        MERCHANT("merchant"),
        POOL("pool"),
        SEQUENCE("sequence"),
        UID("uid"),
        USER("user"),
        UPDATED_TIMESTAMP("updatedTimestamp")
    }

    /**
     * Parameters either pick the parent document in the path (Keys, PaymentConfiguration,
     * Subscriptions) or are matched against a reference field in the query (Bikes, Journeys,
     * ParkingSpots, Reservations).
     */
    sealed class Category {
        data class Bikes(val parkingSpotId: String) : Category()
        data class Journeys(val userId: String) : Category()
        data class Keys(val lockId: String) : Category()
        data class PaymentConfiguration(val subscriptionPlanId: String) : Category()
        data class ParkingSpots(val poolId: String? = null) : Category()
        data class Reservations(val userId: String) : Category()
        data class Subscriptions(val userId: String) : Category()
        object Locks : Category()
        object PaymentInfo : Category()
        object Pools : Category()
        object SubscriptionPlans : Category()
        object Users : Category()

        /**
         * Rebuilt from the path on every call; nothing is cached.
         */
        fun collection(): CollectionReference = Firebase.firestore.collection(collectionPath())
        /**
         * The filter applies to the bare collection, not to query(), so a case's built-in
         * reference filter is not included.
         */
        fun where(builder: FilterBuilder.() -> Filter?): Query = collection().where(builder)
        /**
         * The path is collectionPath plus "/" plus uid; for example, Keys("L1").document("K9")
         * gives "locks/L1/keys/K9".
         */
        fun document(uid: String): DocumentReference = Firebase.firestore.document(
            documentPath(
                uid
            )
        )

        /**
         * The filtering cases compare the field with a DocumentReference, so the stored field must
         * hold a reference and not a plain id string. Nested cases return their whole
         * subcollection, which the path already scopes to one parent.
         */
        fun query(): Query = when (this) {
            is Bikes ->
                collection().where(
                    Field.PARKING_SPOT.value,
                    Firebase.firestore.collection(Collection.PARKING_SPOTS.path).document(
                        parkingSpotId
                    )
                )
            is Journeys ->
                collection().where(
                    Field.USER.value,
                    Firebase.firestore.collection(Collection.USERS.path).document(
                        userId
                    )
                )
            is Keys -> collection()
            is Locks -> collection()
            is ParkingSpots -> if (poolId != null)
                /**
                 * With a null poolId, every parking spot is returned.
                 */
                collection().where(
                    Field.POOL.value,
                    Firebase.firestore.collection(Collection.POOLS.path).document(
                        poolId
                    )
                ) else collection()
            is PaymentConfiguration -> collection()
            is PaymentInfo -> collection()
            is Pools -> collection()
            is Reservations ->
                collection().where(
                    Field.USER.value,
                    Firebase.firestore.collection(Collection.USERS.path).document(
                        userId
                    )
                )
            is SubscriptionPlans -> collection()
            is Subscriptions -> collection()
            is Users -> collection()
        }

        /**
         * Ids are placed in the path as given; Subscriptions("u1") gives "users/u1/subscriptions",
         * and PaymentConfiguration("p") gives "subscriptionPlans/p/paymentConfigurations".
         */
        private fun collectionPath(): String = when (this) {
            is Bikes -> Collection.BIKES.path
            is Journeys -> Collection.JOURNEYS.path
            is Keys -> "${Collection.LOCKS.path}/${lockId}/${Collection.KEYS.path}"
            is Locks -> Collection.LOCKS.path
            is ParkingSpots -> Collection.PARKING_SPOTS.path
            is PaymentConfiguration -> "${Collection.SUBSCRIPTION_PLANS.path}/${this.subscriptionPlanId}/${Collection.PAYMENT_CONFIGURATIONS.path}"
            is PaymentInfo -> Collection.PAYMENT_INFOS.path
            is Pools -> Collection.POOLS.path
            is Reservations -> Collection.RESERVATIONS.path
            is SubscriptionPlans -> Collection.SUBSCRIPTION_PLANS.path
            is Subscriptions -> "${Collection.USERS.path}/${userId}/${Collection.SUBSCRIPTIONS.path}"
            is Users -> Collection.USERS.path
        }

        /**
         * Both document and documentPath depend on collectionPath, so nested categories resolve
         * documents inside their parent.
         */
        private fun documentPath(uid: String): String = "${collectionPath()}/${uid}"
    }

    /**
     * One collection snapshot's changes, with removed documents kept apart from added or modified
     * ones.
     */
    data class ActiveToRemovedDocuments<T>(
        val active: List<T>,
        val removed: List<T>,
    )

    inline fun <reified T> batchCreate(
        batch: WriteBatch,
        category: Category,
        item: T,
        encodeDefaults: Boolean = false
    ): DocumentReference where T : FirestoreIdentifiable, T : FirestoreDocument {
        /**
         * A call to document() with no id makes a new random id locally, so the returned
         * reference's id is known before commit.
         */
        val documentRef = category.collection().document()
        /**
         * This mutates the caller's item before encoding, so both the stored document and the
         * caller's object carry active = true.
         */
        item.active = true
        batch.set(documentRef, item, encodeDefaults)
        /**
         * Each update follows the set in the same batch, and they apply in order at commit; the
         * server timestamps are filled in by the server at that moment.
         */
        batch.update(documentRef, Field.CREATION_TIMESTAMP.value to FieldValue.serverTimestamp())
        batch.update(documentRef, Field.ACTIVATION_TIMESTAMP.value to FieldValue.serverTimestamp())
        /**
         * Uses the device clock, so it can differ from ACTIVATION_TIMESTAMP by clock skew.
         */
        batch.update(documentRef, Field.ACTIVATION_TIMESTAMP_LOCAL.value to timestampNow())
        batch.update(documentRef, Field.UPDATED_TIMESTAMP.value to FieldValue.serverTimestamp())
        return documentRef
    }

    inline fun <reified T> batchUpdate(
        batch: WriteBatch,
        category: Category,
        item: T,
        encodeDefaults: Boolean = false,
        vararg fieldsAndValues: Pair<String, Any?>,
    ): DocumentReference where T : FirestoreIdentifiable, T : FirestoreDocument {
        // documentID must already be set, as decode does; otherwise !! throws before anything is
        // added to the batch.
        val documentRef = category.document(item.documentID!!)
        batch.update(documentRef, item, encodeDefaults)
        // These updates come after the encoded item, so a pair naming the same field as the item
        // overrides the encoded value.
        batch.update(documentRef, *fieldsAndValues)
        batch.update(documentRef, Field.UPDATED_TIMESTAMP.value to FieldValue.serverTimestamp())
        return documentRef
    }

    inline fun <reified T> batchDeactivate(
        batch: WriteBatch,
        category: Category,
        item: T,
        encodeDefaults: Boolean = false
    ): DocumentReference where T : FirestoreIdentifiable, T : FirestoreDocument {
        val documentRef = category.document(item.documentID!!)
        // The document is kept and only flagged inactive; the caller's item is mutated too.
        item.active = false
        batch.update(documentRef, item, encodeDefaults)
        batch.update(documentRef, Field.DEACTIVATION_TIMESTAMP.value to FieldValue.serverTimestamp())
        batch.update(documentRef, Field.DEACTIVATION_TIMESTAMP_LOCAL.value to timestampNow())
        batch.update(documentRef, Field.UPDATED_TIMESTAMP.value to FieldValue.serverTimestamp())
        return documentRef
    }

    /**
     * The block runs first and commit only happens after it returns. If the block throws, nothing
     * is committed. If the commit throws, the block's result is discarded and Failure is returned.
     */
    suspend fun <T> batch(block: suspend FirestoreBatch.() -> T) =
        tryCall {
            val writeBatch = Firebase.firestore.batch()
            FirestoreBatch(writeBatch).block().also { writeBatch.commit() }
        }

    /**
     * Runs a single write in its own batch, so the caller gets a PerformActionState and the write
     * is committed alone.
     */
    suspend inline fun <reified T> create(
        category: Category,
        item: T,
        encodeDefaults: Boolean = false
    ) where T : FirestoreIdentifiable, T : FirestoreDocument =
        batch { create(category, item, encodeDefaults) }

    /**
     * Extra field pairs are forwarded unchanged as a spread vararg.
     */
    suspend inline fun <reified T> update(
        category: Category,
        item: T,
        encodeDefaults: Boolean = false,
        vararg fieldsAndValues: Pair<String, Any?>
    ) where T : FirestoreIdentifiable, T : FirestoreDocument =
        batch { update(category, item, encodeDefaults, *fieldsAndValues) }

    /**
     * Same one-write batch as create, for deactivation.
     */
    suspend inline fun <reified T> deactivate(
        category: Category,
        item: T,
        encodeDefaults: Boolean = false
    ) where T : FirestoreIdentifiable, T : FirestoreDocument =
        batch { deactivate(category, item, encodeDefaults) }

    /**
     * The path must point at a document, such as "users/u1", not at a collection.
     */
    inline fun <reified T> fetchDocumentSnapshot(path: String): Flow<T?> {
        val docRef = Firebase.firestore.document(path)

        return fetchDocumentSnapshot<T>(docRef)
    }

    /**
     * The id comes from the snapshot, not the fields, so it is copied onto FirestoreIdentifiable
     * models after decoding.
     */
    inline fun <reified T> decode(snapshot: DocumentSnapshot): T? = try {
        snapshot.data<T>().apply {
            (this as? FirestoreIdentifiable)?.documentID = snapshot.id
        }
    } catch (e: Exception) {
        // Any decode exception becomes null, so callers see a bad document the same as an absent
        // one.
        debug("Failed to decode ${snapshot.reference.path} $e")
        null
    }

    /**
     * A snapshot of a deleted or never-created document has exists false and emits null instead of
     * being decoded.
     */
    inline fun <reified T> decodeIfExists(snapshot: DocumentSnapshot): T? = if (snapshot.exists)
        decode<T>(snapshot)
    else null.also {
        debug("Document ${snapshot.id} doesn't exists anymore")
    }

    /**
     * The try only covers building the flow; errors while collecting are handled by catch, which
     * logs and completes the flow.
     */
    inline fun <reified T> fetchDocumentSnapshot(reference: DocumentReference): Flow<T?> {
        return try {
            reference.snapshots
                .catch { e -> debug(e.toString()) }
                .map { decodeIfExists<T>(it) }
        } catch (e: Exception) {
            debug("Failed to fetch document ${reference.path}")
            // This fallback flow emits exactly one null and completes.
            return flowOf(null)
        }
    }

    /**
     * The document's snapshots as they are, for callers that decode them themselves.
     */
    @JvmName("fetchDocumentSnapshots")
    fun fetchDocumentSnapshot(reference: DocumentReference): Flow<DocumentSnapshot> = reference.snapshots
        .catch { e -> debug(e.toString()) }

    /**
     * This uses documentChanges, not the full result, so later emissions carry only what changed
     * since the last snapshot. For example, changes [ADDED a, MODIFIED b, REMOVED c] give active
     * [a, b] and removed [c].
     */
    inline fun <reified T> fetchCollectionChangesSnapshot(
        category: Category,
        documentState: DocumentState = DocumentState.ACTIVE,
        filterQuery: Query.() -> Query = { this }
    ): Flow<ActiveToRemovedDocuments<T>> = category.query()
        .filterQuery()
        .queryDocumentByState(documentState)
        .snapshots
        .catch { e -> debug(e.toString()) }
        .map { snapshot ->
            // Removed documents are reported apart from the ones that are still present
            val (removed, active) = snapshot.documentChanges.partition { it.type == ChangeType.REMOVED }
            // Documents that fail to decode are dropped from either list.
            ActiveToRemovedDocuments(
                active.mapNotNull { decode<T>(it.document) },
                removed.mapNotNull { decode<T>(it.document) }
            )
        }

    /**
     * Each emission is the full current result set after filtering, not just the changes.
     */
    inline fun <reified T> fetchCollectionSnapshot(
        category: Category,
        documentState: DocumentState = DocumentState.ACTIVE,
        filterQuery: Query.() -> Query = { this }
    ): Flow<List<T>> = category.query()
        .filterQuery()
        .queryDocumentByState(documentState)
        .snapshots
        .catch { e -> debug(e.toString()) }
        .map { snapshot -> snapshot.documents.mapNotNull { decode<T>(it) } }

    /**
     * Uses the caller's query as is; no document-state filter is added.
     */
    inline fun <reified T> fetchCollectionSnapshot(query: Query): Flow<List<T>> = query
        .snapshots
        .catch { e -> debug(e.toString()) }
        .map { snapshot -> snapshot.documents.mapNotNull { decode<T>(it) } }

    /**
     * Exposes the internal handler as a typed function value that catch accepts.
     */
    fun <T> collectionSnapshotErrorHandler(): suspend FlowCollector<T>.(Throwable) -> Unit =
        fetchCollectionSnapshotErrorHandler()

    /**
     * The signed-in user's active journeys; one empty list while nobody is signed in.
     */
    fun activeJourneysFor(authUserState: AuthUserState): Flow<List<Journey>> = when (authUserState) {
        is AuthUserState.LoggedIn -> ActiveJourneysFlow(
            Category.Journeys(authUserState.user.uid).query()
                .queryDocumentByState(DocumentState.ACTIVE)
                .snapshots
                .catch(collectionSnapshotErrorHandler()),
            this
        ).mapLatest { mapActiveJourneys(it) }
        // Emits one empty list and completes.
        AuthUserState.NotLoggedIn -> flowOf(emptyList())
    }

    /**
     * Changes to the user's active journeys; a finished journey arrives as removed.
     */
    fun journeyChangesFor(user: User): Flow<ActiveToRemovedDocuments<Journey>> = JourneyChangesFlow(
        Category.Journeys(user.uid).query()
            .queryDocumentByState(DocumentState.ACTIVE)
            .snapshots
            .catch(collectionSnapshotErrorHandler()),
        this
    ).mapLatest { changes -> changes.map { Journey(it) } }

    /**
     * The user's most recently created journey, active or finished; null while there is none.
     */
    fun lastJourneyFor(user: User): Flow<Journey?> = AllJourneysFlow(
        Category.Journeys(user.uid).query()
            .snapshots
            .catch(collectionSnapshotErrorHandler()),
        this
    ).mapLatest { journeys -> journeys.maxByOrNull { TimestampMillis(it.creationTimestamp) ?: 0.0 }?.let { Journey(it) } }

    /**
     * Any Exception, including one from commit, becomes Failure with its possibly null message;
     * the result is never rethrown.
     */
    private suspend fun <T> tryCall(block: suspend () -> T): PerformActionState<out T> = try {
        PerformActionState.Success(block())
    } catch (e: Exception) {
        debug("Failed to perform tryCall with: $e")
        PerformActionState.Failure(e.message, e)
    }
}

/**
 * A one-time read with no error handling, so decode failures propagate to the caller. It decodes
 * the Android snapshot's raw map and turns each Timestamp into seconds times SECOND.milliseconds
 * plus nanoseconds divided by 1e6; for example, 500_000_000 ns adds 500.0.
 */
suspend inline fun <reified T> DocumentReference.identifiableDocument(): T where T : FirestoreIdentifiable, T : FirestoreDocument {
    return get().let { docSnapshot ->
        // Firestore timestamps are decoded as milliseconds since the epoch
        decode<T>(docSnapshot.android.data) { if (it is Timestamp) it.seconds * TimeConstants.SECOND.milliseconds + (it.nanoseconds / 1e6) else null }.also { model ->
            if (model is FirestoreIdentifiable) {
                // The id is copied from the snapshot, as in FirestoreService.decode.
                model.documentID = docSnapshot.id
            }
        }
    }
}

/**
 * Transforms each list separately, so an item stays in its active or removed list.
 */
fun <T, R> FirestoreService.ActiveToRemovedDocuments<T>.map(transform: (T) -> R): FirestoreService.ActiveToRemovedDocuments<R> =
    FirestoreService.ActiveToRemovedDocuments(active.map(transform), removed.map(transform))

/**
 * True only when both lists are empty.
 */
val FirestoreService.ActiveToRemovedDocuments<*>.isEmpty: Boolean get() = active.isEmpty() && removed.isEmpty()

/**
 * Logs a failing snapshot listener; the flow then ends without passing the error on.
 */
internal fun <T> fetchCollectionSnapshotErrorHandler(): suspend FlowCollector<T>.(Throwable) -> Unit =
    { debug("Failed to fetch collection snapshot $it") }
