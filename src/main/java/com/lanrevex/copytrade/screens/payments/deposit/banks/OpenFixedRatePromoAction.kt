/*
 * A no-argument action that opens the owner's fixed-rate promo URL, after addToLinkAnalyticsInfo,
 * as an ACTION_VIEW intent started from the owner's fragment.
 */
package com.lanrevex.copytrade.screens.payments.deposit.banks

import android.content.Intent
import android.net.Uri
import com.lanrevex.copytrade.utils.addToLinkAnalyticsInfo

class OpenFixedRatePromoAction(private val owner: NewFlowLocalBankView) : () -> Unit {
    override fun invoke() {
        Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(owner.depositPaymentsAnswer.fixedRatePromoPageUrl.toString().addToLinkAnalyticsInfo())

        }.also { intent ->
            owner.fragment.startActivity(intent)

        }

    }

}
