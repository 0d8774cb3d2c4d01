/*
 * Shows the wallet's About tab, which has no logic of its own, and reports an analytics content
 * view whenever the tab is made visible.
 */
package com.lanrevex.copytrade.screens.wallet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.screens.base.BaseFragment
import com.lanrevex.copytrade.utils.AnalyticsUtils

class WalletAboutFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_wallte_about, container, false)

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // This fires on every call with true, so the event repeats each time the hint turns on
        // again, not once per creation.
        if (isVisibleToUser) AnalyticsUtils.trackCommonEvent("af_content_view", HashMap(hashMapOf("af_content_type" to "wallet", "af_content_id" to "about")))
    }
}
