// In-memory stand-in for Firestore (the Firebase Kotlin SDK is not served here): the encoder and
// decoder between the project's @Serializable models and Firestore data (Map<String, Any?> whose
// values are String, Long, Double, Boolean, List, Map, Timestamp, GeoPoint, DocumentReference, null
// or a FieldValue marker). Custom serializers read and write FirebaseEncoder.value /
// FirebaseDecoder.value directly.
@file:OptIn(ExperimentalSerializationApi::class)

package dev.gitlive.firebase

import com.google.firebase.Timestamp
import com.google.firebase.firestore.GeoPoint
import dev.gitlive.firebase.firestore.DocumentReference
import dev.gitlive.firebase.firestore.FieldValue
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.descriptors.listSerialDescriptor
import kotlinx.serialization.descriptors.mapSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.modules.EmptySerializersModule
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.serializer
import com.google.firebase.firestore.DocumentReference as AndroidDocumentReference
import com.google.firebase.firestore.FieldValue as AndroidFieldValue

/** Decodes Firestore data into T. [decodeDouble] turns a non-number (e.g. a Timestamp) into a Double field's value, or gives null to fail. */
fun <T> decode(strategy: DeserializationStrategy<T>, value: Any?, decodeDouble: (value: Any?) -> Double? = { null }): T =
    FirebaseDecoder(value, decodeDouble).decodeSerializableValue(strategy)

inline fun <reified T> decode(value: Any?, noinline decodeDouble: (value: Any?) -> Double? = { null }): T =
    decode(serializer<T>(), value, decodeDouble)

/**
 * Encodes a value into Firestore data, left in [value]. Properties still at their default are left
 * out unless [shouldEncodeElementDefault]; `FieldValue.serverTimestamp()` becomes [serverTimestamp].
 */
class FirebaseEncoder(internal val shouldEncodeElementDefault: Boolean, internal val serverTimestamp: Any?) : Encoder {
    internal var sink: ((Any?) -> Unit)? = null

    var value: Any? = null
        internal set(value) {
            field = value
            sink?.invoke(value)
        }

    override val serializersModule: SerializersModule = EmptySerializersModule()
    override fun encodeNull() { value = null }
    override fun encodeBoolean(value: Boolean) { this.value = value }
    override fun encodeByte(value: Byte) { this.value = value.toLong() }
    override fun encodeShort(value: Short) { this.value = value.toLong() }
    override fun encodeInt(value: Int) { this.value = value.toLong() }
    override fun encodeLong(value: Long) { this.value = value }
    override fun encodeFloat(value: Float) { this.value = value.toDouble() }
    override fun encodeDouble(value: Double) { this.value = value }
    override fun encodeChar(value: Char) { this.value = value.toString() }
    override fun encodeString(value: String) { this.value = value }
    override fun encodeEnum(enumDescriptor: SerialDescriptor, index: Int) { value = enumDescriptor.getElementName(index) }
    override fun encodeInline(descriptor: SerialDescriptor): Encoder = this
    override fun beginStructure(descriptor: SerialDescriptor): CompositeEncoder = FirebaseCompositeEncoder(this, descriptor.kind)

    /** Converts a plain Kotlin value (as held by maps, lists and update pairs) into Firestore data. */
    internal fun raw(value: Any?): Any? = when (value) {
        null, is String, is Boolean, is Long, is Double, is Timestamp, is GeoPoint, is AndroidDocumentReference, is AndroidFieldValue -> value
        is Float -> value.toDouble()
        is Number -> value.toLong()
        is Char -> value.toString()
        is Enum<*> -> value.name
        is DocumentReference -> value.android
        is FieldValue -> if (value.android === AndroidFieldValue.serverTimestamp()) serverTimestamp else value.android
        is Map<*, *> -> value.entries.associate { (key, item) -> key.toString() to raw(item) }
        is Iterable<*> -> value.map(::raw)
        is Array<*> -> value.map(::raw)
        else -> throw IllegalArgumentException("Unsupported Firestore value type: ${value::class.java.name}")
    }
}

private class FirebaseCompositeEncoder(private val parent: FirebaseEncoder, private val kind: SerialKind) : CompositeEncoder {
    private val map = LinkedHashMap<String, Any?>()
    private val list = ArrayList<Any?>()
    private var key: String? = null

    init {
        parent.value = if (kind == StructureKind.LIST) list else map
    }

    override val serializersModule get() = parent.serializersModule
    override fun shouldEncodeElementDefault(descriptor: SerialDescriptor, index: Int) = parent.shouldEncodeElementDefault

    private fun put(descriptor: SerialDescriptor, index: Int, value: Any?) {
        when (kind) {
            StructureKind.LIST -> list.add(value)
            StructureKind.MAP -> if (index % 2 == 0) key = value.toString() else map[key!!] = value
            else -> map[descriptor.getElementName(index)] = value
        }
    }

    private fun child() = FirebaseEncoder(parent.shouldEncodeElementDefault, parent.serverTimestamp)

    override fun encodeBooleanElement(descriptor: SerialDescriptor, index: Int, value: Boolean) = put(descriptor, index, value)
    override fun encodeByteElement(descriptor: SerialDescriptor, index: Int, value: Byte) = put(descriptor, index, value.toLong())
    override fun encodeShortElement(descriptor: SerialDescriptor, index: Int, value: Short) = put(descriptor, index, value.toLong())
    override fun encodeIntElement(descriptor: SerialDescriptor, index: Int, value: Int) = put(descriptor, index, value.toLong())
    override fun encodeLongElement(descriptor: SerialDescriptor, index: Int, value: Long) = put(descriptor, index, value)
    override fun encodeFloatElement(descriptor: SerialDescriptor, index: Int, value: Float) = put(descriptor, index, value.toDouble())
    override fun encodeDoubleElement(descriptor: SerialDescriptor, index: Int, value: Double) = put(descriptor, index, value)
    override fun encodeCharElement(descriptor: SerialDescriptor, index: Int, value: Char) = put(descriptor, index, value.toString())
    override fun encodeStringElement(descriptor: SerialDescriptor, index: Int, value: String) = put(descriptor, index, value)
    override fun encodeInlineElement(descriptor: SerialDescriptor, index: Int): Encoder =
        child().also { it.sink = { value -> put(descriptor, index, value) } }

    override fun <T> encodeSerializableElement(descriptor: SerialDescriptor, index: Int, serializer: SerializationStrategy<T>, value: T) =
        put(descriptor, index, child().apply { encodeSerializableValue(serializer, value) }.value)

    override fun <T : Any> encodeNullableSerializableElement(descriptor: SerialDescriptor, index: Int, serializer: SerializationStrategy<T>, value: T?) =
        put(descriptor, index, child().apply { encodeNullableSerializableValue(serializer, value) }.value)

    override fun endStructure(descriptor: SerialDescriptor) {}
}

/** Reads Firestore data ([value]) for a deserializer. */
internal class FirebaseDecoder(val value: Any?, private val doubleOf: (Any?) -> Double?) : Decoder {
    override val serializersModule: SerializersModule = EmptySerializersModule()

    private fun fail(expected: String): Nothing =
        throw SerializationException("Expected $expected but found ${value?.let { it::class.java.simpleName }} ($value)")

    private fun number() = value as? Number ?: fail("a number")

    override fun decodeNotNullMark() = value != null
    override fun decodeNull(): Nothing? = null
    override fun decodeBoolean() = value as? Boolean ?: fail("a boolean")
    override fun decodeByte() = number().toByte()
    override fun decodeShort() = number().toShort()
    override fun decodeInt() = number().toInt()
    override fun decodeLong() = number().toLong()
    override fun decodeDouble() = (value as? Number)?.toDouble() ?: doubleOf(value) ?: fail("a number")
    override fun decodeFloat() = decodeDouble().toFloat()
    override fun decodeChar() = (value as? String)?.singleOrNull() ?: fail("a single character")
    /**
     * Only a String value decodes here, and any other value fails; the Firebase Kotlin SDK's
     * decoder instead turns whatever value it holds into text with toString().
     */
    override fun decodeString() = value as? String ?: fail("a string")
    override fun decodeEnum(enumDescriptor: SerialDescriptor) =
        enumDescriptor.getElementIndex(decodeString()).takeIf { it != CompositeDecoder.UNKNOWN_NAME } ?: fail("one of ${enumDescriptor.serialName}")
    override fun decodeInline(descriptor: SerialDescriptor): Decoder = this

    override fun beginStructure(descriptor: SerialDescriptor): CompositeDecoder = when (descriptor.kind) {
        StructureKind.LIST -> FirebaseCompositeDecoder(this, StructureKind.LIST, (value as? List<*>) ?: fail("a list"))
        StructureKind.MAP -> FirebaseCompositeDecoder(this, StructureKind.MAP, (value as? Map<*, *>)?.entries?.flatMap { listOf(it.key, it.value) } ?: fail("a map"))
        else -> {
            val fields = value as? Map<*, *> ?: fail("a map")
            val names = List(descriptor.elementsCount, descriptor::getElementName)
            FirebaseCompositeDecoder(this, StructureKind.CLASS, names.map { fields[it] }, names.map { fields.containsKey(it) })
        }
    }

    fun child(value: Any?) = FirebaseDecoder(value, doubleOf)
}

/** Elements by index: list items, map keys and values in turn, or class properties in declaration order. */
private class FirebaseCompositeDecoder(
    private val parent: FirebaseDecoder,
    private val kind: SerialKind,
    private val elements: List<Any?>,
    private val present: List<Boolean>? = null,
) : CompositeDecoder {
    private var next = 0
    override val serializersModule get() = parent.serializersModule

    override fun decodeElementIndex(descriptor: SerialDescriptor): Int {
        while (next < elements.size) {
            val index = next++
            if (present == null || present[index]) return index
        }
        return CompositeDecoder.DECODE_DONE
    }

    override fun decodeCollectionSize(descriptor: SerialDescriptor) = if (kind == StructureKind.MAP) elements.size / 2 else elements.size

    private fun element(index: Int) = parent.child(elements[index])

    override fun decodeBooleanElement(descriptor: SerialDescriptor, index: Int) = element(index).decodeBoolean()
    override fun decodeByteElement(descriptor: SerialDescriptor, index: Int) = element(index).decodeByte()
    override fun decodeShortElement(descriptor: SerialDescriptor, index: Int) = element(index).decodeShort()
    override fun decodeIntElement(descriptor: SerialDescriptor, index: Int) = element(index).decodeInt()
    override fun decodeLongElement(descriptor: SerialDescriptor, index: Int) = element(index).decodeLong()
    override fun decodeFloatElement(descriptor: SerialDescriptor, index: Int) = element(index).decodeFloat()
    override fun decodeDoubleElement(descriptor: SerialDescriptor, index: Int) = element(index).decodeDouble()
    override fun decodeCharElement(descriptor: SerialDescriptor, index: Int) = element(index).decodeChar()
    override fun decodeStringElement(descriptor: SerialDescriptor, index: Int) = element(index).decodeString()
    override fun decodeInlineElement(descriptor: SerialDescriptor, index: Int): Decoder = element(index)

    override fun <T> decodeSerializableElement(descriptor: SerialDescriptor, index: Int, deserializer: DeserializationStrategy<T>, previousValue: T?): T =
        element(index).decodeSerializableValue(deserializer)

    override fun <T : Any> decodeNullableSerializableElement(descriptor: SerialDescriptor, index: Int, deserializer: DeserializationStrategy<T?>, previousValue: T?): T? =
        element(index).decodeNullableSerializableValue(deserializer)

    override fun endStructure(descriptor: SerialDescriptor) {}
}

internal fun firebaseEncoder(encoder: Encoder) =
    encoder as? FirebaseEncoder ?: throw SerializationException("Firestore values can only be encoded with FirebaseEncoder")

internal fun firebaseDecoder(decoder: Decoder) =
    decoder as? FirebaseDecoder ?: throw SerializationException("Firestore values can only be decoded with dev.gitlive.firebase.decode")

/** Firestore data back into plain Kotlin values: references become dev.gitlive DocumentReferences. */
private fun plain(value: Any?): Any? = when (value) {
    is AndroidDocumentReference -> DocumentReference(value)
    is Map<*, *> -> value.entries.associate { (key, item) -> key.toString() to plain(item) }
    is List<*> -> value.map(::plain)
    else -> value
}

/** Encodes and decodes a list of plain values (see [FirebaseEncoder.raw]) as is. */
class FirebaseListSerializer : KSerializer<Iterable<Any?>> {
    override val descriptor: SerialDescriptor = listSerialDescriptor<String>()
    override fun serialize(encoder: Encoder, value: Iterable<Any?>) = firebaseEncoder(encoder).let { it.value = it.raw(value) }
    override fun deserialize(decoder: Decoder): Iterable<Any?> =
        plain(firebaseDecoder(decoder).value) as? List<Any?> ?: throw SerializationException("Expected a list")
}

/** Encodes and decodes a map of plain values (see [FirebaseEncoder.raw]) as is. */
class FirebaseMapSerializer : KSerializer<Map<String, Any?>> {
    override val descriptor: SerialDescriptor = mapSerialDescriptor<String, String>()
    override fun serialize(encoder: Encoder, value: Map<String, Any?>) = firebaseEncoder(encoder).let { it.value = it.raw(value) }
    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): Map<String, Any?> =
        plain(firebaseDecoder(decoder).value) as? Map<String, Any?> ?: throw SerializationException("Expected a map")
}
