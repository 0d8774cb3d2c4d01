/*
 * Hands the user off to the trading app and shows a web page about it. On view creation, if the
 * package "com.lanrevex" has a launch intent, it is started from the application context, and the
 * session token is included only when both apps share a signing key. The fragment then loads a
 * fixed page in a WebView whose cookies, cache and history are first cleared, with the current
 * locale sent as a cookie header. Any later navigation inside the page is blocked and replaced by
 * an external browser opening a tracking download link. Toolbar title and buttons are set on every
 * resume.
 */
package com.lanrevex.copytrade.screens.tradeapp

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.data.pref.Pref
import com.lanrevex.copytrade.screens.base.BaseFragment
import com.lanrevex.copytrade.utils.AppConstant
import com.lanrevex.copytrade.utils.LocalizationUtils
import com.lanrevex.copytrade.utils.Utils
import com.lanrevex.copytrade.utils.getAppsFlyerUID
import com.lanrevex.copytrade.utils.replaceOctaDomain

class GeneralAppInfo: BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_generall_app, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // If the trading app is installed, open it and hand over the session token
        App.context.packageManager.getLaunchIntentForPackage("com.lanrevex")?.apply {
            // getLaunchIntentForPackage returns null when the package is absent or has no launcher
            // entry, so this whole block is skipped and only the web page below is loaded.
            val extras = Bundle()
            // Pref.token goes into the launch extras under the key "token", only for an app signed
            // with this app's key: another app installed under the same id gets no session.
            if (App.context.packageManager.checkSignatures(App.context.packageName, "com.lanrevex") == PackageManager.SIGNATURE_MATCH)
                extras.putString("token", Pref.token)
            // When signatures differ the bundle stays empty, so the app is still launched, just
            // without a token.
            putExtras(extras)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // NEW_TASK is required because the launch goes through the application context rather
            // than an Activity; CLEAR_TOP drops activities above an existing instance in the
            // target task.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            App.context.startActivity(this)
        }
        // The page is loaded even after the other app has been launched, so returning here shows
        // it.
        loadWebUrl(AppConstant.URL_GENERAL_APP)
    }

    private fun loadWebUrl(url: String) {
        // Returns early when the layout has no WebView with this id.
        requireView().findViewById<WebView>(R.id.webView) ?: return

        val cookieName = "forcedlang"
        // Builds a single cookie pair "forcedlang=<value>;" from the current locale's backLocale.
        val cookieValue = "$cookieName=${LocalizationUtils.getCurrentLocale()?.backLocale};"
        // The header travels only with the initial loadUrl request below; later requests do not
        // get it from this map.
        val customHeaders = HashMap<String, String>().apply {
            put("Cookie", cookieValue)
        }
        val uri = Uri.parse(url)
        requireView().findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }

            // Any navigation inside the page opens the store link in an external browser instead
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                val appUuid = getAppsFlyerUID()
                val link =
                    "https://links.broker.example/LTef?pid=copytrade_app&af_sub1=$appUuid&af_click_lookback=14d&af_web_dp=https%3A%2F%2Fwww.broker.example%2Fdownloads%2Fmobile-app%2F%3Futm_medium%3Dapp%26utm_source%3Dcopytrade&af_ios_url=https%3A%2F%2Fwww.broker.example%2Fdownloads%2Fmobile-app%2F%3Futm_medium%3Dapp%26utm_source%3Dcopytrade&af_android_url=https%3A%2F%2Fplay.google.com%2Fstore%2Fapps%2Fdetails%3Fid%3Dcom.lanrevex"
                Utils.startBrowser(link.replaceOctaDomain())
                // Returning true stops the WebView from following the link, so the page itself
                // never navigates away from the initial URL.
                return true
            }

            override fun onLoadResource(view: WebView, url: String) {
            }
        }

        // Stored cookies, cache and back history are cleared before loading; cookie removal is
        // asynchronous and no completion callback is passed.
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
        requireView().findViewById<WebView>(R.id.webView).clearCache(true)
        requireView().findViewById<WebView>(R.id.webView).clearHistory()
        // JavaScript is enabled before loadUrl so it applies to the first page load.
        requireView().findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        requireView().findViewById<WebView>(R.id.webView)
            .loadUrl(uri.toString(), customHeaders)
    }

    /**
     * Runs on every resume, so the toolbar is restored when returning from another screen or app.
     */
    override fun onResume() {
        super.onResume()
        toolbarBuilder.enableButtonsToolbar()
        toolbarBuilder.updateToolbarTitle(getString(R.string.trading_app))
        toolbarBuilder.enableShadowAppbar(false)
        toolbarBuilder.enableToolbarButtonBack(false)
    }
}
