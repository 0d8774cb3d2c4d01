/*
 * Gson deserializer that reads a server error field as a list of strings. It accepts either a JSON
 * array or a single string.
 */
package com.lanrevex.copytrade.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

class JsonServerErrorListDeserializer : JsonDeserializer<List<String>> {
    override fun deserialize(json: JsonElement?,
                             typeOfT: Type?,
                             context: JsonDeserializationContext?): List<String>? {
        // Null input yields null, not an empty list.
        json ?: return null
        // asJsonArray throws IllegalStateException when the element is not an array, so the catch
        // wraps the single string; for example, "bad" becomes ["bad"].
        return try {
            json.asJsonArray.map { it.asString }
        } catch (ex: IllegalStateException) {
            // A single error string instead of an array
            listOf(json.asString)
        }
    }
}
