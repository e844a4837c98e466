// In-memory stand-in for Firestore (the Google SDK is not served here): the platform objects the
// code reaches through `.android` (DocumentReference, DocumentSnapshot.data, WriteBatch.set/update,
// DocumentChange.Type) and the store behind them. Documents live in memory, keyed by their path
// ("users/u1", "users/u1/subscriptions/s1"); a batch applies all its writes at commit, or none.
package com.google.firebase.firestore

import com.google.firebase.Timestamp
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class DocumentReference internal constructor(internal val path: String) {
    internal val id: String get() = path.substringAfterLast('/')
    internal val parentPath: String get() = path.substringBeforeLast('/')

    override fun equals(other: Any?) = other is DocumentReference && other.path == path
    override fun hashCode() = path.hashCode()
    override fun toString() = "DocumentReference($path)"
}

/** [data] is null when the document does not exist. */
class DocumentSnapshot internal constructor(internal val reference: DocumentReference, val data: Map<String, Any?>?)

class DocumentChange private constructor() {
    enum class Type { ADDED, MODIFIED, REMOVED }
}

/** Queues writes; nothing is stored until the batch commits. */
class WriteBatch internal constructor() {
    private val writes = mutableListOf<MemoryFirestore.Write>()

    /** Replaces the whole document with [data], which must be a map of fields. */
    fun set(documentRef: DocumentReference, data: Any): WriteBatch = apply {
        // Only a map is accepted; Firestore's set also takes a plain object and turns its
        // properties into fields.
        require(data is Map<*, *>) { "Document data must be a map of fields, got ${data::class.java.name}" }
        queue(MemoryFirestore.Write(documentRef.path, fields(data), replace = true))
    }

    /** Changes the given fields (dotted keys reach into maps) of a document that must exist at commit. */
    fun update(documentRef: DocumentReference, data: Map<String, Any?>): WriteBatch = apply {
        queue(MemoryFirestore.Write(documentRef.path, fields(data), replace = false))
    }

    private fun queue(write: MemoryFirestore.Write) = synchronized(writes) { writes += write }

    /** Applies the writes queued since the last commit, all together or none. */
    internal fun commitNow() = MemoryFirestore.commit(synchronized(writes) { writes.toList().also { writes.clear() } })

    @Suppress("UNCHECKED_CAST")
    private fun fields(data: Map<*, *>) = normalize(data) as Map<String, Any?>
}

/** Checks a slash-separated path: an even number of segments names a document, an odd one a collection. */
internal fun firestorePath(path: String, document: Boolean): String {
    val segments = path.trim('/').split('/')
    require(segments.none { it.isEmpty() }) { "Invalid Firestore path '$path'" }
    require((segments.size % 2 == 0) == document) {
        "'$path' is not a ${if (document) "document" else "collection"} path"
    }
    return segments.joinToString("/")
}

/** The value types the store holds: String, Long, Double, Boolean, List, Map, Timestamp, GeoPoint, DocumentReference, null and FieldValue markers. */
internal fun normalize(value: Any?): Any? = when (value) {
    // Any type not listed here throws IllegalArgumentException, whereas Firestore also accepts
    // java.util.Date (stored as a Timestamp), Blob and plain objects.
    null, is String, is Boolean, is Long, is Double, is Timestamp, is GeoPoint, is DocumentReference, is FieldValue -> value
    is Int, is Short, is Byte -> (value as Number).toLong()
    is Float -> value.toDouble()
    is Map<*, *> -> value.entries.associate { (key, item) ->
        require(key is String) { "Field names must be strings, got $key" }
        key to normalize(item)
    }
    is List<*> -> value.map(::normalize)
    else -> throw IllegalArgumentException("Unsupported Firestore value type: ${value::class.java.name}")
}

internal object MemoryFirestore {
    class Write(val path: String, val fields: Map<String, Any?>, val replace: Boolean)

    private val lock = Any()

    @Volatile
    var documents: Map<String, Map<String, Any?>> = emptyMap()
        private set

    private val changes = MutableSharedFlow<Map<String, Map<String, Any?>>>(replay = 1, extraBufferCapacity = Int.MAX_VALUE)
        .also { it.tryEmit(emptyMap()) }

    /** The whole store: the current content at once, then the content after every commit. */
    val states: SharedFlow<Map<String, Map<String, Any?>>> = changes.asSharedFlow()

    fun commit(writes: List<Write>) = synchronized(lock) {
        val now = Timestamp.now()
        val next = documents.toMutableMap()
        writes.forEach { write ->
            val base = if (write.replace) emptyMap()
            else next[write.path] ?: throw IllegalStateException("NOT_FOUND: no document to update: ${write.path}")
            next[write.path] = write.fields.entries.fold(base) { document, (field, value) ->
                document.with(if (write.replace) listOf(field) else field.split('.'), value, now)
            }
        }
        publish(next)
    }

    fun clear() = synchronized(lock) { publish(emptyMap()) }

    private fun publish(next: Map<String, Map<String, Any?>>) {
        documents = next
        changes.tryEmit(next)
    }

    @Suppress("UNCHECKED_CAST")
    private fun Map<String, Any?>.with(keys: List<String>, value: Any?, now: Timestamp): Map<String, Any?> {
        val copy = toMutableMap()
        val key = keys.first()
        when {
            keys.size > 1 -> copy[key] = ((copy[key] as? Map<String, Any?>) ?: emptyMap()).with(keys.drop(1), value, now)
            // A delete marker removes the field even in a set, and resolve drops it from nested
            // maps, where Firestore instead rejects FieldValue.delete() with an error.
            value === FieldValue.Delete -> copy.remove(key)
            else -> copy[key] = resolve(value, now)
        }
        return copy
    }

    private fun resolve(value: Any?, now: Timestamp): Any? = when (value) {
        FieldValue.ServerTimestamp -> now
        is Map<*, *> -> value.entries.filter { it.value !== FieldValue.Delete }.associate { it.key to resolve(it.value, now) }
        is List<*> -> value.map { resolve(it, now) }
        else -> value
    }
}
