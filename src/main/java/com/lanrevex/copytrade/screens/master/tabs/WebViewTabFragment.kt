/*
 * Shows a web page inside a tab. The URL comes from argumentObject, and argumentObject2 may supply
 * extra cookie text. onViewCreated applies the rotation and calls loadWebUrl, which configures the
 * WebView and installs a client that stops the refresh spinner, reports load failures to analytics
 * and opens followed links in the external browser. It then clears stored cookies and loads the
 * URL with a Cookie header. updateInfo swaps in a new URL later, and the listener is told when the
 * tab becomes visible.
 */
package com.lanrevex.copytrade.screens.master.tabs

import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.widget.NestedScrollView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.screens.base.BaseFragment
import com.lanrevex.copytrade.utils.AnalyticsUtils
import com.lanrevex.copytrade.utils.LocalizationUtils
import com.lanrevex.copytrade.utils.Utils

open class WebViewTabFragment : BaseFragment() {

    /**
     * Copied to the root view's rotationY in onViewCreated, so it must be set before the view is
     * created, as both factories do.
     */
    var rotateY: Float = 0f
    /**
     * Every call goes through ?., so a null listener just skips the notifications.
     */
    var listener: WebParentListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tab_webview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.rotationY = rotateY
        val urlPart = argumentObject
        // Without a URL nothing is loaded, and the activity is asked to show the copier area
        // instead.
        if (urlPart == null) {
            rootActivity.onNavigateAction(R.id.menu_copier_area)
            return
        }
        if (savedInstanceState != null) {
            loadWebUrl()
        }
        loadWebUrl()
        // Pull-to-refresh reloads the current page. The client's onPageFinished clears the spinner
        // again.
        val refresher = requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container)
        refresher?.setOnRefreshListener {
            requireView().findViewById<WebView>(R.id.webView).reload()
        }
        requireView().findViewById<NestedScrollView>(R.id.nsvRoot)?.isVerticalScrollBarEnabled = false
    }

    private fun loadWebUrl() {
        if(requireView().findViewById<WebView>(R.id.webView) == null) {
            return
        }

        requireView().findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        requireView().findViewById<WebView>(R.id.webView).settings.domStorageEnabled = true
        requireView().findViewById<WebView>(R.id.webView).settings.loadWithOverviewMode = true
        requireView().findViewById<WebView>(R.id.webView).settings.useWideViewPort = true
        requireView().findViewById<WebView>(R.id.webView).settings.builtInZoomControls = true
        requireView().findViewById<WebView>(R.id.webView).settings.displayZoomControls = true
        requireView().findViewById<WebView>(R.id.webView).settings.setSupportZoom(true)

        // With backLocale "en" this starts as "forcedlang=en;". A String in argumentObject2 is
        // appended directly after that semicolon.
        var cookie = "forcedlang=${LocalizationUtils.currentLocale?.backLocale};"
        // The cast throws if argumentObject is not a String, because onViewCreated only checks
        // that it is non-null.
        val uri = Uri.parse(argumentObject as String)

        argumentObject2?.let{
            if (it is String) {
                cookie += it
            }
        }

        val obj = object : WebViewClient() {

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Uses the nullable view rather than requireView, so a page that finishes after
                // the view is gone does not throw.
                this@WebViewTabFragment.view?.findViewById<SwipeRefreshLayout>(R.id.swipe_container)?.isRefreshing = false
                val cookieManager = CookieManager.getInstance()
                Log.d("WebView", "cookies set: ${cookieManager?.getCookie(uri.host) != null}")
            }

            override fun onLoadResource(view: WebView, url: String) {
                Log.d("WebView", url)
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {

                super.onReceivedHttpError(view, request, errorResponse)
                // A null request or response puts the literal text "null" into these fields,
                // because toString runs on the nullable result.
                val values = hashMapOf(
                    "reason" to "onReceivedHttpError",
                    "url" to request?.url.toString(),
                    "base_url" to (argumentObject?.toString() ?: ""),
                    "code" to (errorResponse?.statusCode.toString()),
                    "desc" to errorResponse?.reasonPhrase.toString()
                )
                AnalyticsUtils.trackCommonEvent("webview_load_error", values)
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {

                // All three error callbacks send the same event name and differ only in the reason
                // value.
                super.onReceivedSslError(view, handler, error)
                val values = hashMapOf(
                    "reason" to "onReceivedSslError",
                    "url" to error?.url.toString(),
                    "base_url" to (argumentObject?.toString() ?: ""),
                    "code" to (error?.primaryError.toString()),
                    "desc" to (error?.toString() ?: "")
                )
                AnalyticsUtils.trackCommonEvent("webview_load_error", values)
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                val values = hashMapOf(
                    "reason" to "onReceivedError",
                    "url" to request?.url.toString(),
                    "base_url" to (argumentObject?.toString() ?: ""),
                    "code" to (error?.errorCode.toString()),
                    "desc" to error?.description.toString()
                )
                AnalyticsUtils.trackCommonEvent("webview_load_error", values)
            }

            // Links followed inside the page open in the external browser
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                Utils.startBrowser(request?.url.toString())
                return true
            }
        }

        requireView().findViewById<WebView>(R.id.webView).webViewClient = obj

        // Stored cookies are wiped before every load, so the header built above is what the
        // initial request carries.
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
        requireView().findViewById<WebView>(R.id.webView).loadUrl(uri.toString(), hashMapOf("Cookie" to cookie))
    }

    override fun onDestroy() {

        super.onDestroy()
    }

    /**
     * Reloads at once through loadWebUrl, whose requireView throws when there is no view, so call
     * this only while the view exists.
     */
    fun updateInfo(newUrl: String) {
        argumentObject = newUrl
        loadWebUrl()
        // Notifies here only when isReallyVisible is true. Otherwise the notification comes from
        // setUserVisibleHint when the tab is shown.
        if(isReallyVisible()){
            listener?.webFragmentVisibleNow()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if(isVisibleToUser) {
            listener?.webFragmentVisibleNow()
        }
    }

    /**
     * Only webFragmentVisibleNow has to be implemented. In these two files only subscribeOnMaster
     * of the defaults is called, from the master tab's button.
     */
    interface WebParentListener {
        fun webFragmentVisibleNow()

        fun subscribeOnMaster() {}

        fun showMasterPerformance() {}
    }

    companion object {

        /**
         * A null rotate falls back to 0f. Unlike the master factory, this one sets no button text.
         */
        fun createWebViewTabFragment(list: WebParentListener?, rotate: Float? = 0f): WebViewTabFragment {
            val fragment = WebViewTabFragment()
            fragment.rotateY = rotate ?: 0f
            fragment.listener = list

            return fragment
        }

    }
}
