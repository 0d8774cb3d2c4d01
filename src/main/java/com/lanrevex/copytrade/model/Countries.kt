/*
 * Wraps an optional country list that defaults to null rather than empty.
 */
package com.lanrevex.copytrade.model

import java.util.ArrayList

data class Countries(
	val countries: ArrayList<CountriesItem>? = null
)
