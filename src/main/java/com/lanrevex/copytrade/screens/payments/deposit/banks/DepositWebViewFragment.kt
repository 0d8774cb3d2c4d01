/*
 * Loads a payment system's deposit page in a WebView and turns its redirects into in-app results.
 * onViewCreated reads a DoDepositAnswer from argumentObject, enables JavaScript and DOM storage,
 * and installs a WebViewClient. It then POSTs the answer's form fields to its action URL. Each
 * page start is checked for a "result" query parameter. Success, pending and unknown mark the
 * payment done, navigate to the wallet and show a dialog. Fail detaches the client and shows an
 * error dialog.
 */
package com.lanrevex.copytrade.screens.payments.deposit.banks

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.os.bundleOf
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.DoDepositAnswer
import com.lanrevex.copytrade.screens.payments.BasePaymentFragment
import com.lanrevex.copytrade.utils.AnalyticsUtils
import com.lanrevex.copytrade.utils.AppConstant
import kotlinx.android.synthetic.main.fragment_deposit_webview.view.*
import java.net.URLEncoder

class DepositWebViewFragment : BasePaymentFragment() {

    /**
     * These are the query parameter names read from redirect URLs and the values of "result" that
     * showResult matches.
     */
    companion object {
        private const val DEPOSIT_RESULT_PARAM = "result"
        private const val DEPOSIT_RESULT_AMOUNT = "amount"
        private const val DEPOSIT_RESULT_CURRENCY = "currency"
        private const val DEPOSIT_RESULT_CREDITED_AMOUNT = "creditedAmount"
        private const val DEPOSIT_RESULT_CREDITED_CURRENCY = "creditedCurrency"
        private const val DEPOSIT_RESULT_CREDITED_COMPLETE_TIME = "timeToComplete"

        private const val DEPOSIT_URL_LAST_PART_SUCCESS = "success"
        private const val DEPOSIT_URL_LAST_PART_PENDING = "pending"
        private const val DEPOSIT_URL_LAST_PART_UNKNOWN = "unknown"
        private const val DEPOSIT_URL_LAST_PART_FAIL = "fail"
    }

    private val depositSuccess = DEPOSIT_URL_LAST_PART_SUCCESS
    private val depositFail = DEPOSIT_URL_LAST_PART_FAIL


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {

        toolbarBuilder.apply {
            enableButtonsToolbar(null)
            updateToolbarTitle(getString(R.string.deposit))
        }

        return inflater.inflate(R.layout.fragment_deposit_webview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without an argument nothing is set up, no URL is posted, and the WebView stays blank.
        if (argumentObject != null) {
            // The cast requires argumentObject to be a DoDepositAnswer; any other type throws
            // ClassCastException here.
            val concretePaymentSystem = argumentObject as DoDepositAnswer

            val settings: WebSettings = requireView().webViewDeposit.settings

            // Both settings are applied before any load, so the payment page's scripts and storage
            // work from the first request.
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true

            requireView().webViewDeposit?.webViewClient = object : WebViewClient() {

                // Every navigation is reloaded inside this same WebView instead of being handed to
                // another app, and the preloader is shown for the new load.
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?,
                ): Boolean {
                    view?.loadUrl("${request?.url}")
                    onVisiblePreloader(true)
                    return true
                }

                // Checking at page start catches the result redirect as soon as it is requested,
                // before that page renders.
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    onVisiblePreloader(true)

                    showResult(url)
                }

                private fun showResult(url: String?) {
                    val uri = Uri.parse(url)

                    with(uri) {
                        when (getQueryParameter(DEPOSIT_RESULT_PARAM)) {
                            DEPOSIT_URL_LAST_PART_SUCCESS -> {
                                // Only success passes true, so the purchase analytics event is
                                // sent for this outcome alone.
                                onDepositFinish(true)
                                instantSuccessDialog(
                                    DepositResult(
                                        getQueryParameter(DEPOSIT_RESULT_AMOUNT)?.toDoubleOrNull(),
                                        getQueryParameter(DEPOSIT_RESULT_CURRENCY),
                                        getQueryParameter(DEPOSIT_RESULT_CREDITED_AMOUNT)?.toDoubleOrNull(),
                                        getQueryParameter(DEPOSIT_RESULT_CREDITED_CURRENCY),
                                    )
                                )
                            }
                            DEPOSIT_URL_LAST_PART_PENDING -> {
                                onDepositFinish()
                                instantPendingDialog(
                                    DepositResult(
                                        getQueryParameter(DEPOSIT_RESULT_AMOUNT)?.toDoubleOrNull(),
                                        getQueryParameter(DEPOSIT_RESULT_CURRENCY),
                                    ),
                                    getQueryParameter(DEPOSIT_RESULT_CREDITED_COMPLETE_TIME)?.toIntOrNull(),
                                    getQueryParameter("paysystemCode")
                                )
                            }
                            DEPOSIT_URL_LAST_PART_UNKNOWN -> {
                                onDepositFinish()
                                instantStatusUnknownDialog(
                                    DepositResult(
                                        getQueryParameter(DEPOSIT_RESULT_AMOUNT)?.toDoubleOrNull(),
                                        getQueryParameter(DEPOSIT_RESULT_CURRENCY),
                                    ), getQueryParameter("paysystemCode")
                                )
                            }
                            DEPOSIT_URL_LAST_PART_FAIL -> {
                                // Swapping in a plain WebViewClient stops showResult from running
                                // on later page starts, so the fail branch and its error dialog
                                // run once.
                                requireView().webViewDeposit?.apply {
                                    webViewClient = WebViewClient()

                                    instantErrorDialog(
                                        DepositResult(
                                            getQueryParameter(DEPOSIT_RESULT_AMOUNT)?.toDoubleOrNull(),
                                            getQueryParameter(DEPOSIT_RESULT_CURRENCY),
                                        )
                                    )
                                }
                                // The back stack is popped only while the fragment is resumed;
                                // otherwise the fragment stays where it is.
                                if (isResumed) {
                                    rootActivity.supportFragmentManager.popBackStack()
                                }
                            }
                        }
                    }

                    // This runs after every branch, including no match, so the preloader shown at
                    // the start of onPageStarted is hidden again once the URL has been checked.
                    onVisiblePreloader(false)
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    onVisiblePreloader(false)
                }

                // This is the shared finishing step for success, pending and unknown. On success
                // it first sends an analytics event built from transactionId and the amount and
                // currency in dataManager.depositRequest. It always sets the global
                // payment_success flag and navigates to the wallet menu item.
                private fun onDepositFinish(sendEvent: Boolean = false) {
                    if (sendEvent) {
                        AnalyticsUtils.trackCommonEvent(
                            "af_purchase",
                            HashMap(
                                hashMapOf(
                                    "af_receipt_id" to "${concretePaymentSystem.transactionId}",
                                    "af_revenue" to "${dataManager.depositRequest["amount"]}".toFloat(),
                                    "af_purchase_currency" to dataManager.depositRequest["currency"].toString(),
                                    "af_currency" to dataManager.depositRequest["currency"].toString()
                                )
                            ),
                            firebaseEventParameters = bundleOf(
                                "transaction_id" to "${concretePaymentSystem.transactionId}",
                                "value" to "${dataManager.depositRequest["amount"]}".toDoubleOrNull(),
                                "currency" to "${dataManager.depositRequest["currency"]}"
                            )
                        )
                    }
                    AppConstant.payment_success = true
                    onNavigateAction(R.id.menu_wallet)
                }
            }

            // The preloader is shown before the POST starts; the client's callbacks hide it later.
            onVisiblePreloader(true)
            val postData = concretePaymentSystem.fields

            postData?.let {
                // Example: fields {a=1, b="x y"} build "a=1&b=x+y&". Keys are added as they are
                // and values are form-encoded. With no fields, params stays "" and dropLast leaves
                // it "".
                var params = ""
                for ((key, value) in it) {
                    params += "$key=" + URLEncoder.encode("$value", "UTF8") + "&"
                }
                // postUrl sends the joined bytes as the body of a POST to the action URL, and that
                // load goes through the client installed above.
                requireView().webViewDeposit?.apply {
                    // drop the trailing "&"
                    postUrl(
                        concretePaymentSystem.action,
                        params.dropLast(1).toByteArray()
                    )
                }

            }

        }

    }
}
