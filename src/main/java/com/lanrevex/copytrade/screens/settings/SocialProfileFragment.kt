/*
 * Shows a linked social profile with an unlink control; tapping it closes the screen and reports
 * the provider to the listener given through setListener. The provider string is argumentObject
 * converted with toString.
 */
package com.lanrevex.copytrade.screens.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.screens.base.BaseFragment

class SocialProfileFragment : BaseFragment() {

    private var listener: SocialProfileFragmentListener? = null

    interface SocialProfileFragmentListener {
        fun onUnlink(provider: String)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_social_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.view!!
            .findViewById<FrameLayout>(R.id.flUnlink)
            .setOnClickListener {
                rootActivity.onBackPressed()
                // If setListener was never called, the back navigation still happens but no unlink
                // is reported.
                listener?.onUnlink(argumentObject.toString())
            }
    }

    fun setListener(listener: SocialProfileFragmentListener) {
        this.listener = listener
    }
}
