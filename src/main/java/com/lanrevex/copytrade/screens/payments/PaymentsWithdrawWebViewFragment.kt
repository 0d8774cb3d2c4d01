/*
 * Shows a web page through BaseWebViewFragment and, when destroyed, puts back a toolbar title
 * given at creation.
 */
package com.lanrevex.copytrade.screens.payments

import android.os.Bundle

import com.lanrevex.copytrade.screens.base.BaseWebViewFragment

class PaymentsWithdrawWebViewFragment : BaseWebViewFragment() {

    companion object {

        const val EXTRA_POST_TITLE = "postTitle"

        fun newInstance(url: String, title: String, postTitle: String): PaymentsWithdrawWebViewFragment {
            val fragment = PaymentsWithdrawWebViewFragment()
            val bundle = Bundle()
            // Copies the url and title arguments built by the base newInstance, then adds the post
            // title beside them.
            bundle.putAll(BaseWebViewFragment.newInstance(url, title).arguments)
            bundle.putString(EXTRA_POST_TITLE, postTitle)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Runs after the base teardown and restores the saved title only when one was passed.
     */
    override fun onDestroy() {
        super.onDestroy()
        arguments?.getString(EXTRA_POST_TITLE)?.let {
            toolbarBuilder.updateToolbarTitle(it)
        }
    }
}
