/*
 * One country entry, where every field is optional and defaults to null.
 */
package com.lanrevex.copytrade.model

data class CountriesItem(

	val code: String? = null,

	val name: String? = null,

	val phoneCode: Int? = null,

	val flagUrl: String? = null
)
