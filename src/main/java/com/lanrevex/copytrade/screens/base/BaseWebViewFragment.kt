/*
 * Shows a URL in a WebView under a toolbar with a back button and a title taken from the fragment
 * arguments. newInstance stores the URL and title. onViewCreated clears existing WebView cookies,
 * then loads the URL with a Cookie header that carries the current language and the stored token.
 */
package com.lanrevex.copytrade.screens.base

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebViewClient
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.data.pref.Pref
import com.lanrevex.copytrade.utils.LocalizationUtils
import kotlinx.android.synthetic.main.fragment_webview.view.*

open class BaseWebViewFragment : BaseFragment() {

    companion object {
        private const val EXTRA_URL = "url"
        private const val EXTRA_TITLE = "title"

        fun newInstance(url: String, title: String): BaseWebViewFragment {
            val fragment = BaseWebViewFragment()
            val bundle = Bundle().apply {
                putString(EXTRA_URL, url)
                putString(EXTRA_TITLE, title)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        toolbarBuilder?.apply {
            enableToolbarButtonBack(true)
            enableButtonsToolbar()
        }
        return inflater.inflate(R.layout.fragment_webview, container, false)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The header value is made of name=value pairs: the backend code of the current locale and
        // the auth token. By string templating, a null value appears as the text null.
        val cookies = "forcedlang=${LocalizationUtils.currentLocale?.backLocale};auth-token=${Pref.getToken()};"
        // Setting a plain WebViewClient makes link taps load inside this WebView instead of being
        // handed to another app.
        requireView().webView.webViewClient = object : WebViewClient() {

        }
        requireView().webView.settings.javaScriptEnabled = true
        // Stored cookies are cleared so that the header below supplies the session for the load. A
        // null callback means no completion is reported.
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
        // Without arguments, nothing is loaded and the title stays unchanged.
        arguments?.let {
            requireView().webView.loadUrl(
                    Uri.parse(it.getString(EXTRA_URL)).toString(),
                    hashMapOf("Cookie" to cookies))
            toolbarBuilder?.updateToolbarTitle(it.getString(EXTRA_TITLE))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unchecks the host activity's menu when the screen is finally destroyed.
        rootActivity?.unCheckedMenu()
    }
}
