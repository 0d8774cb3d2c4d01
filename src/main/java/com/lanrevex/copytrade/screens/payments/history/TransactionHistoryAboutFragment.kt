package com.lanrevex.copytrade.screens.payments.history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.PaymentRequestsAnswer
import com.lanrevex.copytrade.model.PaymentRequestsType
import com.lanrevex.copytrade.screens.base.BaseFragment

class TransactionHistoryAboutFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?):
            View? {
        return View.inflate(context, R.layout.fragment_deposit_history_about, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without a PaymentRequestsAnswer argument the fragment detaches itself and makes no
        // request.
        val argument = if (argumentObject != null && argumentObject is PaymentRequestsAnswer) {
            argumentObject as PaymentRequestsAnswer
        } else {
            onDetachInnerFragment(this)
            return
        }

        // A deposit is looked up as a deposit request; any other type as a payment transaction,
        // both by the row's request id.
        if (argument.type == PaymentRequestsType.DEPOSIT.value) {
            doDepositRequest(argument.requestId)
        } else {
            doPaymentTransaction(argument.requestId)
        }
    }


    private fun doDepositRequest(id: Int) {
        // Both responses are ignored on success; only errors reach onError.
        baseApi.aboutDepositRequest(id)
            .subscribe({

            }, ::onError)
    }

    private fun doPaymentTransaction(id: Int) {
        baseApi.aboutPaymentTransaction(id)
            .subscribe({

            }, ::onError)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The back button is turned off again when this fragment is destroyed.
        toolbarBuilder.enableToolbarButtonBack(false)
    }
}
