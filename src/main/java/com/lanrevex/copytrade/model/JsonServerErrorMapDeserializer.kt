/*
 * Gson deserializer for an error object keyed by field name. Each property becomes a list of
 * messages, whether its value is an array or a single string.
 */
package com.lanrevex.copytrade.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

class JsonServerErrorMapDeserializer : JsonDeserializer<Map<String, List<String>>> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): Map<String, List<String>>? {
        // Null input returns null instead of an empty map.
        val obj = json?.asJsonObject ?: return null

        // For example, {"email":"taken","name":["a","b"]} gives email → [taken] and name → [a, b].
        return obj.entrySet().associate { (name, value) ->
            name to try {
                // A value that is not an array makes this throw IllegalStateException, and the
                // catch wraps that value as a one-item list.
                value.asJsonArray.map { it.asString }
            } catch (e: IllegalStateException) {
                // A single error string instead of an array
                listOf(value.asString)
            }
        }
    }

}
