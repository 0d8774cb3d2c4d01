/*
 * Serializable transfer option whose label getter strips <br> tags on every read, along with one
 * whitespace before them, so "Card <br/>Bank" comes back as "CardBank".
 */
package com.lanrevex.copytrade.model

import java.io.Serializable

class TransferTypesItem(
    val needSendersBank: Boolean? = null,
    val value: Int? = null,
    val maxAvailableAmounts: List<InstantAvailableAmount>? = null
) : Serializable {
    // Strips HTML <br> tags from the label
    val label: String = ""
        get() = field.replace(Regex("\\s?<br(\\s?/)?>"), "")

    /**
     * Integer constants naming transfer type codes such as instant, UPI and ATM.
     */
    companion object {
        const val TRANSFER_TYPE_INSTANT = 401
        const val TRANSFER_TYPE_INDIA_NETBANKING = 501
        const val TRANSFER_TYPE_ONLINE = 1
        const val TRANSFER_TYPE_ATM = 2
        const val TRANSFER_TYPE_UPI = 104
        const val TRANSFER_TYPE_IMPS_NEFT_RTGS = 105
    }
}
