/*
 * Describes one withdrawal form field: its type, label and name, plus optional options with
 * untyped values.
 */
package com.lanrevex.copytrade.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class WithdrawSettingsField(
    @SerializedName("type")
    val type: String,

    @SerializedName("label")
    val label: String,

    @SerializedName("name")
    val name: String,

    @SerializedName("options")
    val options: Map<String, Any>? = null
) : Serializable
