/*
 * Shows the wallet's action buttons and opens the matching inner screen on click: the bank
 * payments screen set up for either wallet deposit or wallet withdrawal, the internal transfer
 * screen, or the transfer history. Each click builds a new fragment and hands it, with a tag
 * string, to onAttachInnerFragment. Becoming visible to the user is reported to analytics with the
 * content id "actions".
 */
package com.lanrevex.copytrade.screens.wallet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.screens.base.BaseFragment
import com.lanrevex.copytrade.screens.internaltransfer.InternalTransferFragment
import com.lanrevex.copytrade.screens.internaltransfer.InternalTransferHistoryFragment
import com.lanrevex.copytrade.screens.payments.PaymentsBankFragment
import com.lanrevex.copytrade.utils.AnalyticsUtils
import com.lanrevex.copytrade.utils.AppConstant

class WalletActionFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_actions, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With ?., a layout that lacks this view simply gets no listener instead of throwing.
        view.findViewById<FrameLayout>(R.id.btnActionDeposit)?.setOnClickListener {
            // Deposit and withdrawal share PaymentsBankFragment; only the payment type passed
            // through addArguments and the tag tell them apart.
            onAttachInnerFragment(PaymentsBankFragment().apply { addArguments(AppConstant.PaymentType.WalletDep) }, "PaymentsBankFragment")
        }
        view.findViewById<FrameLayout>(R.id.btnActionWithdrawal)?.setOnClickListener {
            onAttachInnerFragment(PaymentsBankFragment().apply { addArguments(AppConstant.PaymentType.WalletWith) }, "withdrawal_for_wallet")
        }
        view.findViewById<FrameLayout>(R.id.flInternalTransfer)?.setOnClickListener {
            onAttachInnerFragment(InternalTransferFragment(), "internal_trans")
        }
        view.findViewById<FrameLayout>(R.id.flInternalHistory)?.setOnClickListener {
            onAttachInnerFragment(InternalTransferHistoryFragment(), "internal_trans_history")
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // This sends the same event as the About tab, differing only in content id, so analytics
        // can tell the tabs apart.
        if (isVisibleToUser) AnalyticsUtils.trackCommonEvent("af_content_view", HashMap(hashMapOf("af_content_type" to "wallet", "af_content_id" to "actions")))
    }

}
