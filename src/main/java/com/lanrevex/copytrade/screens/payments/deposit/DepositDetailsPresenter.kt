/*
 * Presenter for the deposit details screen: init does nothing, and initPaymentProofABGroup sends
 * the slug to isPaymentProofRequired and ignores both the result and any error.
 */
package com.lanrevex.copytrade.screens.payments.deposit

import com.lanrevex.copytrade.screens.base.BasePresenter
import com.lanrevex.copytrade.screens.base.BaseView

class DepositDetailsPresenter :
    BasePresenter<DepositDetailsPresenter.DepositDetailsView>() {

    override fun init() {
    }

    fun initPaymentProofABGroup(slug: String) {
        baseApi.isPaymentProofRequired(hashMapOf("slug" to slug))
            .subscribe({}, {})
    }

    interface DepositDetailsView : BaseView
}
