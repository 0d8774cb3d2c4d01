/*
 * Shows deposit instructions for a crypto payment method. On view creation it reads the navigation
 * argument and sets up labels and notification cards, one set for Bitcoin and another for other
 * coins. It then requests the deposit address from the API and fills in the address, minimum
 * amount and exchange rate. Copy buttons put the shown address text on the clipboard and tint the
 * tapped button. A posted Runnable clears that tint after three seconds or when the fragment
 * stops. The address request's subscription is kept so it can be disposed in onDestroyView.
 */
package com.lanrevex.copytrade.screens.payments.deposit

import android.os.Bundle
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.CryptoCurrencyInfoResponse
import com.lanrevex.copytrade.model.DepositPaymentsAnswer
import com.lanrevex.copytrade.screens.base.BaseFragment
import com.lanrevex.copytrade.utils.AnalyticsUtils
import com.lanrevex.copytrade.utils.AppConstant
import com.lanrevex.copytrade.utils.Utils
import com.lanrevex.copytrade.utils.copyToBuffer
import com.lanrevex.copytrade.utils.textHtml
import com.lanrevex.copytrade.utils.visible
import io.reactivex.disposables.Disposable

class DepositCryptoCurrencyFragment : BaseFragment() {

    /**
     * Assigned in onViewCreated only after the null check, so the view-setup methods and
     * requestInfo must not run before that assignment.
     */
    private lateinit var argument: DepositPaymentsAnswer
    /**
     * Holds the address request's subscription so onDestroyView can cancel a response that has not
     * arrived yet.
     */
    private var disposable: Disposable? = null

    // Removes the highlight tint from both copy buttons
    private val clearAction = Runnable {
        // Uses requireView, so it must only run while the view exists; onStop and selectCopyButton
        // remove any pending post before the view goes away.
        requireView().findViewById<ImageView>(R.id.segWitCopyButton).clearColorFilter()
        requireView().findViewById<ImageView>(R.id.addressCopyButton).clearColorFilter()
    }

    /**
     * Lazy so requireContext is first called on a tap, when the fragment is attached.
     */
    private val selectedColor by lazy {
        ContextCompat.getColor(requireContext(), R.color.green_default)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_crypto_currency, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no argument it navigates to the copier area and returns early, so no listeners are
        // set and no request is made.
        if (argumentObject == null) {
            rootActivity.onNavigateAction(R.id.menu_copier_area)
            return
        }
        // The cast throws if the argument is of any other type.
        argument = argumentObject as DepositPaymentsAnswer
        sendAnalyticsEvent()

        // Bitcoin gets fixed labels and a visible SegWit row; any other coin gets labels built
        // from its names and server-sent notifications.
        if (argument.isBitcoin()) {
            initBitcoinViews()
        } else {
            initCryptoCurrencyViews()
        }

        // Each listener copies whatever text the address view holds at tap time, which is the
        // layout's own text until initInfo fills it.
        requireView().findViewById<ImageView>(R.id.segWitCopyButton).setOnClickListener {
            requireContext().copyToBuffer(requireView().findViewById<TextView>(R.id.segWitView).text)
            selectCopyButton(requireView().findViewById<ImageView>(R.id.segWitCopyButton))
        }
        requireView().findViewById<ImageView>(R.id.addressCopyButton).setOnClickListener {
            requireContext().copyToBuffer(requireView().findViewById<TextView>(R.id.addressView).text)
            selectCopyButton(requireView().findViewById<ImageView>(R.id.addressCopyButton))
        }

        requestInfo()
    }

    private fun initCryptoCurrencyViews() {
        requireView().findViewById<LinearLayout>(R.id.segWitRowView).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.depositAddressesHelp).visibility = View.GONE

        // When settings, the map or an entry is missing, the names are null and are passed to the
        // format strings as they are.
        val cryptoNamesInfo = argument.settings?.cryptoNamesInfo
        val fullName = cryptoNamesInfo?.get("fullName")
        val shortName = cryptoNamesInfo?.get("name")
        requireView().findViewById<TextView>(R.id.titleView).text =
            getString(R.string.deposit_cryptocurrency_title, fullName)
        requireView().findViewById<TextView>(R.id.paymentDetailsTitle).text =
            getString(R.string.deposit_cryptocurrency_payment_title, shortName)
        requireView().findViewById<TextView>(R.id.addressTitle).text =
            getString(R.string.address)
        requireView().findViewById<TextView>(R.id.howItWorks).text =
            getString(R.string.deposit_cryptocurrency_how_it_works_desc, shortName)

        val notifications = argument.paysystemNotifications
        // Adds one card per notification, in list order; an empty list adds none.
        for (notification in notifications) {
            createNotification(requireView().findViewById<LinearLayout>(R.id.notificationsContainer)) {

                it.findViewById<TextView>(R.id.mainTextView).textHtml(notification.mainText)
                val additionalText = notification.additionalText
                if (additionalText != null) {
                    it.findViewById<TextView>(R.id.detailsView).textHtml(additionalText)
                }
                // The expand button is shown only when there is additional text to reveal.
                it.findViewById<LinearLayout>(R.id.detailsButton).visible(notification.additionalText != null)
            }
        }
    }

    private fun initBitcoinViews() {
        requireView().findViewById<LinearLayout>(R.id.segWitRowView).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.depositAddressesHelp).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.titleView)
            .setText(R.string.deposit_btc_title)
        requireView().findViewById<TextView>(R.id.paymentDetailsTitle)
            .setText(R.string.deposit_btc_details_title)
        requireView().findViewById<TextView>(R.id.addressTitle)
            .setText(R.string.deposit_btc_address_p2pkh)
        requireView().findViewById<TextView>(R.id.howItWorks)
            .setText(R.string.deposit_btc_how_it_works_desc)
        // Adds two fixed cards. The first has no details, so its button is hidden. The second
        // carries a collapsible description with its button shown.
        with(requireView().findViewById<LinearLayout>(R.id.notificationsContainer)) {
            createNotification(this) {
                it.findViewById<TextView>(R.id.mainTextView)
                    .setText(R.string.deposit_btc_important_only_btc)
                it.findViewById<TextView>(R.id.detailsView).visibility = View.GONE
                it.findViewById<LinearLayout>(R.id.detailsButton).visibility = View.GONE
            }
        }
        with(requireView().findViewById<LinearLayout>(R.id.notificationsContainer)) {
            createNotification(this) {
                it.findViewById<TextView>(R.id.mainTextView)
                    .setText(R.string.deposit_btc_important_exceed)
                it.findViewById<TextView>(R.id.detailsView)
                    .setText(R.string.deposit_btc_important_exceed_desc)
                it.findViewById<LinearLayout>(R.id.detailsButton).visibility = View.VISIBLE
            }
        }
    }

    private fun createNotification(
        container: ViewGroup,
        action: (View) -> Unit
    ) {
        // Inflated against the container without attaching, so the container's layout params apply
        // but the card is added only after the caller has configured it.
        val notificationView = layoutInflater.inflate(
            R.layout.item_crypto_deposit_notification,
            container,
            false
        )
        notificationView.findViewById<LinearLayout>(R.id.detailsButton).setOnClickListener {
            // Animates the change across the whole fragment root, which this cast requires to be a
            // ViewGroup.
            TransitionManager.beginDelayedTransition(requireView() as ViewGroup)
            // Toggle: a visible details view is hidden, the arrow turns to 90 degrees and the
            // label reads more details. Otherwise the details are shown, the arrow turns to -90
            // and the label reads hide details.
            if (notificationView.findViewById<TextView>(R.id.detailsView).visibility == View.VISIBLE) {
                notificationView.findViewById<TextView>(R.id.detailsView).visibility = View.GONE
                notificationView.findViewById<ImageView>(R.id.buttonImgView).rotation = 90f
                notificationView.findViewById<TextView>(R.id.buttonTextView).text =
                    getString(R.string.more_details)
            } else {
                notificationView.findViewById<TextView>(R.id.detailsView).visibility = View.VISIBLE
                notificationView.findViewById<ImageView>(R.id.buttonImgView).rotation = -90f
                notificationView.findViewById<TextView>(R.id.buttonTextView).text =
                    getString(R.string.hide_details)
            }
        }
        // The caller's changes run before addView, so the card is first drawn in its configured
        // state.
        action(notificationView)
        container.addView(notificationView)
    }

    private fun requestInfo() {
        // Only the first currency's name is sent; a null or empty currency list sends an empty
        // string.
        val currency = argument.currencies?.firstOrNull()?.name
        val params = hashMapOf<String, Any>(
            "currency" to (currency ?: "")
        )
        // Wallet deposits also send billingAddress as "wallet:" plus the wallet currency name. A
        // missing wallet or currency makes the template produce "wallet:null".
        if (argumentObject2 == AppConstant.PaymentType.WalletDep) {
            val walletInfo = dataManager.walletInfo
            val wallet = walletInfo?.currency?.name
            params["billingAddress"] = "wallet:$wallet"
        }
        // Success goes to initInfo; any error only shows a short toast.
        disposable = baseApi.getCryptoAddress(params)
            .subscribe(this::initInfo, {
                Toast.makeText(App.context, getString(R.string.default_error), Toast.LENGTH_SHORT)
                    .show()
            })
    }

    private fun sendAnalyticsEvent() {
        // Builds the event id from the slug, e.g. slug "btc" gives "deposit_btc".
        val slug = (argumentObject as DepositPaymentsAnswer).slug
        AnalyticsUtils.trackCommonEvent(
            "af_content_view",
            hashMapOf(
                "af_content_type" to "deposit",
                "af_content_id" to "deposit_$slug"
            )
        )
    }

    private fun selectCopyButton(btn: ImageView) {
        // Cancels the earlier pending clear and clears both tints at once, so only the tapped
        // button stays tinted. The 3000 ms timer restarts from the latest tap: taps at 0 ms and
        // 2000 ms keep the tint until 5000 ms.
        view?.removeCallbacks(clearAction)
        clearAction.run()

        btn.setColorFilter(selectedColor)

        view?.postDelayed(clearAction, 3000)
    }

    override fun onStop() {
        super.onStop()
        // Drops the pending clear and clears the tint now, so it does not persist past stop.
        view?.removeCallbacks(clearAction)
        clearAction.run()
    }

    override fun onDestroyView() {
        // Disposed before the view is torn down, so a late response cannot reach initInfo and its
        // requireView calls.
        disposable?.dispose()
        super.onDestroyView()
    }

    private fun initInfo(info: CryptoCurrencyInfoResponse) {
        // Both addresses are filled even when the SegWit row is hidden for non-Bitcoin coins.
        requireView().findViewById<TextView>(R.id.segWitView).text = info.segWitAddress
        requireView().findViewById<TextView>(R.id.addressView).text = info.address
        requireView().findViewById<TextView>(R.id.minAmountView).text = info.minimumAmountFormatted
        requireView().findViewById<TextView>(R.id.exchangeView).text = info.exchangeRateFormatted
        // The message is resolved once here and handed to Utils.startBrowser with the payment link
        // on each tap.
        val errorLink = getString(R.string.error_link_no_crypto_app)
        requireView().findViewById<MaterialButton>(R.id.btnOpenWallet).setOnClickListener {
            Utils.startBrowser(info.paymentLink, errorLink)
        }
    }

}
