/*
 * Holds one deposit with its amount, account, currency and percent options, and renders its
 * creation time as display text.
 */
package com.lanrevex.copytrade.model

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

data class AvailableBonusesListItem(
    val depositId: Int? = null,
    val depositAmount: String? = null,
    val percentOptions: List<PercentOptionsItem>? = null,
    val currency: String? = null,
    val accountNumber: Int? = null,
    val depositCreated: Long? = null
) {
    /**
     * Date and time come out on two lines; for example, a depositCreated of 0 renders as "01
     * January 1970," then "02:00".
     */
    val convertedDepositCreated: String
        get() {
            val sdf = SimpleDateFormat("dd MMMM yyyy,\nHH:mm")
            sdf.timeZone = TimeZone.getTimeZone("EET")
            // depositCreated is in seconds
            val netDate = depositCreated?.let { Date(it * 1000) }

            return sdf.format(netDate).toString()
        }
}
