/*
 * Serializable Gson model for an account field group: a label, a type string and its row strings,
 * all nullable and defaulting to null.
 */
package com.lanrevex.copytrade.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AccountFieldsItem(

	@field:SerializedName("label")
	val label: String? = null,

	@field:SerializedName("rows")
	val rows: List<String>? = null,

	@field:SerializedName("type")
	val type: String? = null
) : Serializable
