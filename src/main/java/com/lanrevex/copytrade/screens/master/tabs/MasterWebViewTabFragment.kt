/*
 * Shows the master's web tab with a subscribe button under the shared web content. The factory
 * stores the button text, rotation and listener as fields before the fragment is attached, and
 * onViewCreated reads them later: it labels the button and sends taps to the listener's
 * subscribeOnMaster.
 */
package com.lanrevex.copytrade.screens.master.tabs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.button.MaterialButton
import com.lanrevex.copytrade.R

class MasterWebViewTabFragment : WebViewTabFragment() {

    /**
     * Set only by the factory. A fragment created any other way shows a blank label.
     */
    private var btnText = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // This layout must contain btnMasterSubscribe, which onViewCreated looks up without a null
        // check.
        return inflater.inflate(R.layout.fragment_master_webview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Parent setup runs first. It loads the page, or navigates away when no URL was given.
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<MaterialButton>(R.id.btnMasterSubscribe).text = btnText
        requireView().findViewById<MaterialButton>(R.id.btnMasterSubscribe).setOnClickListener {
            listener?.subscribeOnMaster()
        }
    }

    companion object {

        fun createWebViewTabFragment(list: WebParentListener?, rotate: Float? = 0f, text:String): MasterWebViewTabFragment {
            val fragment = MasterWebViewTabFragment()
            fragment.btnText = text
            fragment.rotateY = rotate ?: 0f
            fragment.listener = list

            return fragment
        }

    }
}
