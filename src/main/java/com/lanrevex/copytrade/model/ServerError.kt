/*
 * Data shape that Gson fills from an error response, holding a message, a single error string, a
 * per-field errors map and a list of coded entries. The map and each entry's messages are read
 * through custom JsonAdapter deserializers.
 */
package com.lanrevex.copytrade.model

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * Used for mapping all kind of server errors
 */
data class ServerError(
    @SerializedName("message")
    val message: String? = null,
    @SerializedName("errorsWithCode")
    val errorsWithCode: List<ErrorsWithCode>? = null,
    @JsonAdapter(JsonServerErrorMapDeserializer::class)
    @SerializedName("errors")
    val errors: Map<String, *>? = null,
    @SerializedName("error")
    val error: String? = null
) {
    companion object {
        const val DEFAULT_KEY = "_"
        const val CODE_NOT_SPECIFIED = "not_specified"
        const val CODE_EMAIL_NOT_VERIFIED = "user.reg.email_not_verififed"
    }

    /**
     * When an entry is built in Kotlin without them, path and code default to DEFAULT_KEY and
     * CODE_NOT_SPECIFIED.
     */
    data class ErrorsWithCode(
        @SerializedName("path")
        val path: String = DEFAULT_KEY,
        @JsonAdapter(JsonServerErrorListDeserializer::class)
        @SerializedName("messages")
        val messages: List<String>? = null,
        @SerializedName("code")
        val code: String = CODE_NOT_SPECIFIED
    )
}
