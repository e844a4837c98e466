// In-memory stand-in for Firestore (the Firebase Kotlin SDK is not served here): collections,
// documents, queries with live snapshots and document changes, and write batches over the
// in-memory store in com.google.firebase.firestore. Only the members this project calls. The
// store starts empty; `Firebase.firestore.clear()` empties it again (e.g. between tests).
package dev.gitlive.firebase.firestore

import com.google.firebase.Timestamp
import com.google.firebase.firestore.GeoPoint
import com.google.firebase.firestore.MemoryFirestore
import com.google.firebase.firestore.firestorePath
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.FirebaseEncoder
import dev.gitlive.firebase.decode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.serializer
import com.google.firebase.firestore.DocumentReference as AndroidDocumentReference
import com.google.firebase.firestore.DocumentSnapshot as AndroidDocumentSnapshot
import com.google.firebase.firestore.FieldValue as AndroidFieldValue
import com.google.firebase.firestore.WriteBatch as AndroidWriteBatch

typealias ChangeType = com.google.firebase.firestore.DocumentChange.Type

val Firebase.firestore: FirebaseFirestore get() = FirebaseFirestore.instance

class FirebaseFirestore private constructor() {
    fun collection(collectionPath: String) = CollectionReference(firestorePath(collectionPath, document = false))
    fun document(documentPath: String) = DocumentReference(AndroidDocumentReference(firestorePath(documentPath, document = true)))
    fun batch() = WriteBatch(AndroidWriteBatch())

    /** Removes every document (listeners see them go). Not in the real SDK: a reset for tests and runs. */
    fun clear() = MemoryFirestore.clear()

    internal companion object {
        val instance = FirebaseFirestore()
    }
}

fun timestampNow(): Timestamp = Timestamp.now()
fun timestampWith(seconds: Long, nanoseconds: Int) = Timestamp(seconds, nanoseconds)
fun geoPointWith(latitude: Double, longitude: Double) = GeoPoint(latitude, longitude)

/** Markers for writes: `field to FieldValue.serverTimestamp()` stores the commit time, `field to FieldValue.delete` removes the field. */
class FieldValue private constructor(internal val android: AndroidFieldValue) {
    companion object {
        private val serverTimestamp = FieldValue(AndroidFieldValue.serverTimestamp())
        val delete = FieldValue(AndroidFieldValue.delete())
        fun serverTimestamp(): FieldValue = serverTimestamp
    }
}

/** Plain Kotlin values (models' field values, references, markers) as the store holds them. */
internal fun firestoreValue(value: Any?): Any? = FirebaseEncoder(true, AndroidFieldValue.serverTimestamp()).raw(value)

class DocumentReference internal constructor(val android: AndroidDocumentReference) {
    val id: String get() = android.id
    val path: String get() = android.path

    /** The document now, then again after every commit that changes it (a deleted or missing one does not exist). */
    val snapshots: Flow<DocumentSnapshot>
        get() = MemoryFirestore.states.map { it[path] }.distinctUntilChanged().map { DocumentSnapshot(AndroidDocumentSnapshot(android, it)) }

    suspend fun get() = DocumentSnapshot(AndroidDocumentSnapshot(android, MemoryFirestore.documents[path]))

    override fun equals(other: Any?) = other is DocumentReference && other.android == android
    override fun hashCode() = android.hashCode()
    override fun toString() = "DocumentReference($path)"
}

class DocumentSnapshot internal constructor(val android: AndroidDocumentSnapshot) {
    val id: String get() = android.reference.id
    val reference: DocumentReference get() = DocumentReference(android.reference)
    val exists: Boolean get() = android.data != null

    /** Decodes the document's fields into T (throws when it does not exist or does not fit T). */
    inline fun <reified T> data(): T = decode(android.data)
}

class DocumentChange internal constructor(val document: DocumentSnapshot, val type: ChangeType)

/** [documents] is the full result (ordered by document id); [documentChanges] what changed since the previous snapshot. */
class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>, val documentChanges: List<DocumentChange>)

open class Query internal constructor(internal val collectionPath: String, internal val filters: List<Filter>) {
    private fun run(store: Map<String, Map<String, Any?>>) = store.entries
        .filter { (path, data) -> path.substringBeforeLast('/') == collectionPath && filters.all { it.matches(data) } }
        .sortedBy { it.key }
        .map { (path, data) -> DocumentSnapshot(AndroidDocumentSnapshot(AndroidDocumentReference(path), data)) }

    /**
     * The result now, then again after every commit that changes it. A document that stops
     * matching (or is deleted) is REMOVED and carries its last matching data.
     */
    val snapshots: Flow<QuerySnapshot>
        get() = flow {
            var previous = emptyMap<String, DocumentSnapshot>()
            var first = true
            MemoryFirestore.states.collect { store ->
                val documents = run(store)
                val current = documents.associateBy { it.android.reference.path }
                val removed = previous.filterKeys { it !in current }.values.map { DocumentChange(it, ChangeType.REMOVED) }
                val changed = documents.mapNotNull { document ->
                    val before = previous[document.android.reference.path]
                    when {
                        before == null -> DocumentChange(document, ChangeType.ADDED)
                        before.android.data != document.android.data -> DocumentChange(document, ChangeType.MODIFIED)
                        else -> null
                    }
                }
                if (first || removed.isNotEmpty() || changed.isNotEmpty()) emit(QuerySnapshot(documents, removed + changed))
                previous = current
                first = false
            }
        }
}

class CollectionReference internal constructor(path: String) : Query(path, emptyList()) {
    /** A reference with a new random id; the document exists once something is written to it. */
    fun document() = document((1..20).map { ID_CHARS.random() }.joinToString(""))
    fun document(documentPath: String) = DocumentReference(AndroidDocumentReference(firestorePath("$collectionPath/$documentPath", document = true)))

    private companion object {
        const val ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
    }
}

/** Keeps documents whose [field] (dotted paths reach into maps) equals [equalTo]; references compare by path, numbers by value. */
fun Query.where(field: String, equalTo: Any?): Query = Query(collectionPath, filters + Filter.Equal(field, firestoreValue(equalTo)))

/** `where { ("user" equalTo userRef) and ("parkingSpot" equalTo spotRef) }`; a null filter keeps the query as it is. */
fun Query.where(builder: FilterBuilder.() -> Filter?): Query = FilterBuilder().builder()?.let { Query(collectionPath, filters + it) } ?: this

/**
 * Only equality and a two-way `and` can be built here. The SDK's FilterBuilder also offers `or`,
 * notEqualTo, the lessThan and greaterThan comparisons and the in-array and contains operators, so
 * a query using those compiles only against the real library.
 */
class FilterBuilder internal constructor() {
    infix fun String.equalTo(value: Any?): Filter = Filter.Equal(this, firestoreValue(value))
    infix fun Filter.and(other: Filter): Filter = Filter.And(listOf(this, other))
}

sealed class Filter {
    internal abstract fun matches(data: Map<String, Any?>): Boolean

    internal class Equal(private val field: String, private val value: Any?) : Filter() {
        override fun matches(data: Map<String, Any?>): Boolean {
            var current: Any? = data
            for (key in field.split('.')) {
                val map = current as? Map<*, *> ?: return false
                if (!map.containsKey(key)) return false
                current = map[key]
            }
            return sameValue(current, value)
        }
    }

    internal class And(private val filters: List<Filter>) : Filter() {
        override fun matches(data: Map<String, Any?>) = filters.all { it.matches(data) }
    }
}

private fun sameValue(a: Any?, b: Any?): Boolean = when {
    a is Number && b is Number -> a.toDouble() == b.toDouble()
    a is List<*> && b is List<*> -> a.size == b.size && a.indices.all { sameValue(a[it], b[it]) }
    a is Map<*, *> && b is Map<*, *> -> a.keys == b.keys && a.keys.all { sameValue(a[it], b[it]) }
    else -> a == b
}

/**
 * Queues writes; `commit()` applies the writes queued since the previous commit, all or none.
 * Update pairs apply in order after earlier writes of the same batch; a later pair wins.
 */
class WriteBatch internal constructor(val android: AndroidWriteBatch) {
    inline fun <reified T> set(documentRef: DocumentReference, data: T, encodeDefaults: Boolean = true): WriteBatch =
        apply { android.set(documentRef.android, encodeFields(serializer<T>(), data, encodeDefaults)) }

    inline fun <reified T> update(documentRef: DocumentReference, data: T, encodeDefaults: Boolean = true): WriteBatch =
        apply { android.update(documentRef.android, encodeFields(serializer<T>(), data, encodeDefaults)) }

    fun update(documentRef: DocumentReference, vararg fieldsAndValues: Pair<String, Any?>): WriteBatch =
        apply { android.update(documentRef.android, fieldsAndValues.associate { (field, value) -> field to firestoreValue(value) }) }

    suspend fun commit() = android.commitNow()

    @PublishedApi
    internal fun <T> encodeFields(strategy: SerializationStrategy<T>, data: T, encodeDefaults: Boolean): Map<String, Any?> {
        val encoded = FirebaseEncoder(encodeDefaults, AndroidFieldValue.serverTimestamp()).apply { encodeSerializableValue(strategy, data) }.value
        @Suppress("UNCHECKED_CAST")
        return encoded as? Map<String, Any?> ?: throw IllegalArgumentException("Document data must encode to a map of fields, got $encoded")
    }
}
