/*
 * Holds one bonus entry with all fields optional and renders its creation time as display text.
 */
package com.lanrevex.copytrade.model

import android.annotation.SuppressLint
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

data class CurrentBonusesListItem(
    val percentCompleted: Int? = null,
    val depositId: Int? = null,
    val amount: String? = null,
    val created: Long? = null,
    val lotsToComplete: String? = null,
    val currency: String? = null,
    val bonusId: Int? = null,
    val status: String? = null
){
    @SuppressLint("SimpleDateFormat")
    fun getConvertedDate():String{
        val sdfDate = SimpleDateFormat("dd MMMM yyyy,\nHH:mm")
        sdfDate.timeZone = TimeZone.getTimeZone("EET")
        // created is taken as seconds and scaled to milliseconds, so 60 becomes 60000 and shows as
        // 02:01 in EET.
        val date = created?.times(1000)?.let { Date(it) }
        // A null created yields an empty string instead of a date.
        return date?.let { sdfDate.format(it).toString() } ?: ""
    }
}
