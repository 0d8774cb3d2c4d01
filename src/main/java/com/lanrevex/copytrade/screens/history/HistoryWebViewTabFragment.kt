/*
 * Shows the master history web view tab with its own layout. Taps on its subscribe and performance
 * buttons are passed to the parent listener. The companion factory sets the rotation and the
 * listener before the fragment is used.
 */
package com.lanrevex.copytrade.screens.history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.button.MaterialButton
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.screens.master.tabs.WebViewTabFragment

open class HistoryWebViewTabFragment : WebViewTabFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates without attaching to the container. The layout must contain both button ids
        // looked up below, or the lookups fail.
        return inflater.inflate(R.layout.fragment_master_history_webview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If no listener is set, these taps do nothing.
        requireView().findViewById<MaterialButton>(R.id.btnMasterSubscribe).setOnClickListener {
            listener?.subscribeOnMaster()
        }
        requireView().findViewById<MaterialButton>(R.id.btnMasterPerformance).setOnClickListener {
            listener?.showMasterPerformance()
        }
    }

    companion object {
        fun createHistoryWebViewTabFragment(
            listener: WebViewTabFragment.WebParentListener?,
            rotate: Float? = 0f
        ): HistoryWebViewTabFragment {
            val frag = HistoryWebViewTabFragment()
            // A null rotation passed explicitly falls back to 0f, the same as the default.
            frag.rotateY = rotate ?: 0f
            frag.listener = listener
            return frag
        }
    }
}
