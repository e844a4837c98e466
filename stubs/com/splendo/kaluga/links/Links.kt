// Replacement for the Kaluga library (not served here): links, only the members this project calls.
// An incoming link's query parameters are decoded into a kotlinx-serializable class.
package com.splendo.kaluga.links

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import java.net.URLDecoder

class Links internal constructor() {

    interface Builder {
        fun create(): Links
    }

    /**
     * Decodes the query parameters of [url] (e.g. "https://host/path?id=1&token=abc") into a [T], or null when
     * they don't fit. Each parameter becomes a JSON field (a repeated one an array); values are read leniently,
     * so "true" or "12" fill Boolean or number fields.
     */
    fun <T> handleIncomingLink(url: String, serializer: KSerializer<T>): T? {
        val query = url.substringBefore('#').substringAfter('?', "")
        val parameters = query.split('&').filter { it.isNotEmpty() }.map { pair ->
            decode(pair.substringBefore('=')) to decode(pair.substringAfter('=', ""))
        }.groupBy({ it.first }, { it.second })
        val json = JsonObject(parameters.mapValues { (_, values) ->
            values.singleOrNull()?.let(::JsonPrimitive) ?: JsonArray(values.map(::JsonPrimitive))
        })
        return try {
            parser.decodeFromJsonElement(serializer, json)
        } catch (e: SerializationException) {
            null
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    private fun decode(value: String): String = URLDecoder.decode(value, Charsets.UTF_8.name())

    companion object {
        private val parser = Json {
            isLenient = true
            ignoreUnknownKeys = true
        }

        fun getBuilder(): Builder = LinksBuilder()
    }
}

class LinksBuilder : Links.Builder {
    override fun create(): Links = Links()
}
