/*
 * Models one payment request entry and derives display values from it. status() turns a null
 * status into "complete", and both the icon and the label resource are picked from that value, so
 * any unlisted status shows as pending. Type checks compare the raw type string with
 * PaymentRequestsType values.
 */
package com.lanrevex.copytrade.model

import com.lanrevex.copytrade.R

data class PaymentRequestsAnswer(
    val type: String,
    val requestId: Int,
    val accountNumber: Int = 0,
    val status: String? =  "complete",
    val slug: String?,
    val paysystemCode: String?,
    val paysystemName: String?,
    val paysystemLogo: String?,
    val amount: Double,
    val currency: String,
    val requestView: PaymentRequestView?,
    val createdDate: Long? = null
)  {
    val isIndiaCash: Boolean get() = paysystemCode == "incs4"

    /**
     * Example: status "processing" falls to else and gives the pending icon, while null gives the
     * complete icon.
     */
    val logoByStatus get() = when(status()){
        "complete" -> R.drawable.ic_complete_status
        "rejected" -> R.drawable.ic_rejected_status
        "canceled" -> R.drawable.ic_canceled_status
        else -> R.drawable.ic_pending_status
    }

    fun status() = status ?: "complete"

    val localizedByStatus get() = when(status()){
        "complete" -> R.string.complete
        "rejected" -> R.string.reject
        "canceled" -> R.string.canceled
        else -> R.string.pending
    }

    fun isSupportedType() : Boolean {
        for (t in PaymentRequestsType.values()) {
            if (t.value == type) return true
        }

        return false
    }

    /**
     * True for the exact type, or, when targetType is "copytrade", for any of the five CT_ types.
     * For example, "copy_trade_subscribe" matches both itself and "copytrade".
     */
    fun isOurType(targetType: String): Boolean {
        return targetType == type ||
                (targetType == "copytrade" && (type == PaymentRequestsType.CT_COMMISSION_PAYOUT.value
                        || type == PaymentRequestsType.CT_UNSUBSCRIBE.value
                        || type == PaymentRequestsType.CT_ADD_INVESTMENT.value
                        || type == PaymentRequestsType.CT_REDUCE_INVESTMENT.value
                        || type == PaymentRequestsType.CT_SUBSCRIBE.value))
    }
}
