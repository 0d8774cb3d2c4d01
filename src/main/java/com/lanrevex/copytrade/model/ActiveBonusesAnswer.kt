/*
 * Gson wrapper for the list of current bonuses; both the list and its items may be null.
 */
package com.lanrevex.copytrade.model

import com.google.gson.annotations.SerializedName

data class ActiveBonusesAnswer(

	@field:SerializedName("currentBonusesList")
	val currentBonusesList: List<CurrentBonusesListItem?>? = null
)
