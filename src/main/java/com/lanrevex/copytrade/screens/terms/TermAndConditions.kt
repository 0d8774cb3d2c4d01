/*
 * Shows the terms and conditions in the inherited web view tab with the preloader hidden, and sets
 * a titled, shadowed toolbar with no buttons on each resume.
 */
package com.lanrevex.copytrade.screens.terms

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.core.widget.NestedScrollView
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.screens.master.tabs.WebViewTabFragment

class TermAndConditions : WebViewTabFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onVisiblePreloader(false)
        // The WebView fills the width and wraps its content height, so it grows to full page
        // length and the NestedScrollView does the scrolling, with its scrollbar shown.
        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.setMargins(0, 0, 0, 0)
        requireView().findViewById<WebView>(R.id.webView).layoutParams = layoutParams
        requireView().findViewById<NestedScrollView>(R.id.nsvRoot).isVerticalScrollBarEnabled = true
    }

    override fun onResume() {
        super.onResume()
        toolbarBuilder.updateToolbarTitle(getString(R.string.terms_conditions))
        toolbarBuilder.enableButtonsToolbar(null)
        toolbarBuilder.enableShadowAppbar(true)
    }
}
