/*
 * Lists deposit or withdrawal payment methods for a payment type that is taken from argumentObject
 * in onCreateView, falling back to Deposit. Only WalletDep and WalletWith load data in
 * onViewCreated: WalletDep fetches deposit methods, while WalletWith fetches withdrawal templates
 * and methods together and fills both adapters. For a WalletWith user who is not verified, taps on
 * methods and templates are turned off and verification notes and buttons are shown instead.
 * Tapping a method or template attaches a detail fragment inside this screen.
 */
package com.lanrevex.copytrade.screens.payments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager

import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.BasePaymentsAnswer
import com.lanrevex.copytrade.model.DepositPaymentsAnswer
import com.lanrevex.copytrade.model.PaymentTemplatesAnswer
import com.lanrevex.copytrade.model.WithdrawPaymentsAnswer
import com.lanrevex.copytrade.screens.payments.deposit.DepositCryptoCurrencyFragment
import com.lanrevex.copytrade.screens.payments.deposit.DepositDetailsFragment
import com.lanrevex.copytrade.screens.payments.withdrawal.WithdrawalDetailsFragment
import com.lanrevex.copytrade.utils.AnalyticsUtils
import com.lanrevex.copytrade.utils.AppConstant
import com.lanrevex.copytrade.utils.visible

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction

import kotlinx.android.synthetic.main.fragment_deposit.*

class PaymentsBankFragment : BasePaymentFragment(), PaymentsAdapter.DepositAdapterListener {

    // Set in onCreateView and read by onViewCreated, initTemplates and the click handlers, so it
    // must be assigned before any of them run.
    private lateinit var paymentType: AppConstant.PaymentType
    // Template taps look up methods here by slug, so a template only resolves once onInitPayments
    // has filled this adapter.
    lateinit var adapters: PaymentsAdapter
    private lateinit var paymentTemplateAdapter: PaymentTemplatesAdapter
    // Holds the combined withdrawal request and is cleared in onDestroyView, so a late response
    // cannot touch views that no longer exist; clear() keeps the container usable if the view is
    // created again.
    private val withdrawalDisposables = CompositeDisposable()

    override fun onDestroyView() {
        withdrawalDisposables.clear()
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Any argument that is missing or is not a PaymentType is treated as Deposit.
        paymentType =
            if (argumentObject is AppConstant.PaymentType)
                argumentObject as AppConstant.PaymentType
            else AppConstant.PaymentType.Deposit
        toolbarBuilder.also {
            it.updateToolbarTitle(getTitle(paymentType))
            it.enableButtonsToolbar(null)
            it.enableShadowAppbar(false)
        }
        return inflater.inflate(R.layout.fragment_deposit, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Wallet withdrawals stay disabled until the user is verified
        val isPaymentDisabled = when (paymentType) {
            is AppConstant.PaymentType.WalletWith -> {
                val user = dataManager.userProfile
                // A missing profile and a null isVerified both count as unverified, so isVerified
                // = null gives isPaymentDisabled = true.
                user?.isVerified != true
            }
            else -> false
        }

        // Taps are ignored while payments are disabled; otherwise the template's slug is matched
        // against the loaded methods, and only a WithdrawPaymentsAnswer opens details with the
        // template's account id.
        paymentTemplateAdapter = PaymentTemplatesAdapter(rootActivity) {
            if (!isPaymentDisabled) {
                val answers = adapters.getItemBySlug(it.slug)
                if (answers is WithdrawPaymentsAnswer) {
                    showWithdrawalDetails(answers, it.paymentAccountId)
                }
            }
        }
        rcPaymentTemplates.layoutManager = LinearLayoutManager(rcPaymentTemplates.context, LinearLayoutManager.HORIZONTAL, false)
        rcPaymentTemplates.adapter = paymentTemplateAdapter
        // MINIMUM_SUBSCRIBE is cut to a whole number by toInt before it fills the string's
        // placeholder, so any fractional part is dropped.
        tvBorderText.text = String.format(
            getString(R.string.you_need_at_least), AppConstant.MINIMUM_SUBSCRIBE.toInt().toString()
        )
        // The adapter gets the same disabled flag, and this fragment is its click listener, which
        // routes row taps to onItemPaymentClick.
        adapters = PaymentsAdapter(rootActivity, isPaymentDisabled, this)

        rcPayments.layoutManager = LinearLayoutManager(rcPayments.context)
        rcPayments.adapter = adapters
        rcPayments.isNestedScrollingEnabled = false

        if (paymentType == AppConstant.PaymentType.WalletDep) {

            val map = hashMapOf(
                "af_content_type" to "deposit",
                "af_content_id" to "payment_methods"
            )
            AnalyticsUtils.trackCommonEvent("af_content_view", HashMap(map))

            llWarning.visibility = View.VISIBLE
            // The billing address is "wallet:" followed by the wallet currency's name, for example
            // "wallet:USD" for a currency named USD. The preloader is shown on subscribe and
            // hidden when the request ends with success or error.
            baseApi.depositPayments(hashMapOf("billingAddress" to "wallet:" + dataManager.walletInfo?.currency?.name))
                .doOnSubscribe { onVisiblePreloader(true) }
                .doOnTerminate { onVisiblePreloader(false) }
                .subscribe({ onInitPayments(it as ArrayList<BasePaymentsAnswer>) }, ::onError)
        } else if (paymentType == AppConstant.PaymentType.WalletWith) {
            val user = dataManager.userProfile
            // True only when funds exist and their amount is above zero; an amount of 0 gives
            // false, which keeps the Get verified button hidden.
            val userFunds = if (user?.funds != null) user?.funds?.amount!! > 0 else false

            llWarning.visibility = View.GONE
            if (isPaymentDisabled) {
                rlPaymentsActionButtons.visibility = View.VISIBLE
                llPaymentsVerifyNote.visibility = View.VISIBLE

                btnMoreInformation.setOnClickListener {
                    AnalyticsUtils.trackCommonEvent("withdraw_payment_methods_more_info_clicked", null)

                    // The current screen title is passed as the post title, so
                    // PaymentsWithdrawWebViewFragment can put it back on the toolbar when it is
                    // destroyed.
                    onAttachInnerFragment(
                        PaymentsWithdrawWebViewFragment.newInstance(
                            AppConstant.WITHDRAWAL_PAYSYSTEMS_URL,
                            getString(R.string.payment_methods),
                            getTitle(paymentType)
                        ),
                        "PaymentsWithdrawWebViewFragment"
                    )
                }

                if (userFunds) {
                    btnGetVerify.apply {
                        setOnClickListener {
                            AnalyticsUtils.trackCommonEvent("withdraw_payment_methods_get_verified_clicked", null)
                            onNavigateAction(R.id.menu_verification)
                        }
                        visibility = View.VISIBLE
                    }
                }
            }

            // Null values are sent as the text "null", for example when there is no profile.
            val map = hashMapOf(
                "af_content_type" to "withdrawal",
                "af_content_id" to "payment_methods",
                "is_verified" to user?.isVerified.toString(),
                "client_funds" to user?.funds?.amount.toString()
            )
            AnalyticsUtils.trackCommonEvent("af_content_view", HashMap(map))

            // combineLatest emits only after both requests have produced a value. It pairs the
            // templates with the withdrawal methods, widened to a BasePaymentsAnswer list. An
            // error from either request goes to onErrorWithdrawal.
            withdrawalDisposables.add(Observable.combineLatest(
                baseApi.getTemplatesForWithdrawal(),
                baseApi.withdrawPayments(hashMapOf("billingAddress" to "wallet:" + dataManager.walletInfo?.currency?.name)),
                BiFunction<ArrayList<PaymentTemplatesAnswer>, ArrayList<WithdrawPaymentsAnswer>, Pair<ArrayList<PaymentTemplatesAnswer>, ArrayList<BasePaymentsAnswer>>>
                { templates, answer ->
                    return@BiFunction templates to ArrayList<BasePaymentsAnswer>(answer)
                }
            )
                .doOnSubscribe { onVisiblePreloader(true) }
                .doOnTerminate { onVisiblePreloader(false) }
                .doOnDispose { onVisiblePreloader(false) }
                .subscribe({
                    // Methods are added before templates, so template slugs can be resolved
                    // against the methods adapter.
                    onInitPayments(it.second)
                    initTemplates(it.first)
                }, ::onErrorWithdrawal))

        }
    }

    // Used for template taps: the template's account id goes into newInstance, and wallet info is
    // read through the new fragment's dataManager before it is attached.
    fun showWithdrawalDetails(withdrawPaymentsAnswer: WithdrawPaymentsAnswer, paymentMethod: Long? = null) {
        val fragment = WithdrawalDetailsFragment.newInstance(paymentMethod)
        fragment.addArguments(withdrawPaymentsAnswer, fragment.dataManager.walletInfo)
        onAttachInnerFragment(fragment, "WithdrawalDetailsFragment")
    }

    private fun onErrorWithdrawal(
        throwable: Throwable
    ) {
        onError(throwable)

    }

    // Makes the methods container visible once data arrives and hands the list to the adapter.
    private fun onInitPayments(answer: ArrayList<BasePaymentsAnswer>) {
        llPaymentsContainer.isVisible = true
        adapters.addCollection(answer)
    }

    // An empty template list hides the row. For an unverified WalletWith user, the row is dimmed
    // to half opacity, matching the click lambda that already ignores these taps.
    private fun initTemplates(it: List<PaymentTemplatesAnswer>) {
        rcPaymentTemplates.visible(it.isNotEmpty())
        paymentTemplateAdapter.addCollection(it)
        when (paymentType) {
            is AppConstant.PaymentType.WalletWith -> {
                val user = dataManager.userProfile
                if (user == null || user.isVerified != true)
                    rcPaymentTemplates.alpha = 0.5f
            }
        }
    }


    // A crypto deposit opens DepositCryptoCurrencyFragment without a tag, and other deposits open
    // DepositDetailsFragment with the instruction flag. A withdrawal opens details without a
    // template account id, unlike showWithdrawalDetails.
    override fun onItemPaymentClick(payment: BasePaymentsAnswer) {
        when (payment) {
            is DepositPaymentsAnswer -> {
                if (payment.isCryptoCurrency()) {
                    val fragment = DepositCryptoCurrencyFragment()
                    fragment.addArguments(payment, paymentType)
                    onAttachInnerFragment(fragment)
                } else {
                    val fragment =
                        DepositDetailsFragment.newInstance(paymentType, payment.isInstantWithInstruction)
                    fragment.addArguments(payment)
                    onAttachInnerFragment(fragment, "DepositDetailsFragment")
                }
            }
            is WithdrawPaymentsAnswer -> {
                val fragment = WithdrawalDetailsFragment()
                fragment.addArguments(payment, fragment.dataManager.walletInfo)
                onAttachInnerFragment(fragment, "withdrawal")
            }
        }
    }

    // Deposit and WalletDep share the deposit title; every other type, including any not listed,
    // gets the withdrawal title.
    private fun getTitle(paymentType: AppConstant.PaymentType): String {
        return when (paymentType) {
            AppConstant.PaymentType.Deposit -> getString(R.string.deposit_screen_toolbar_title)
            AppConstant.PaymentType.Withdrawal -> getString(R.string.withdrawal)
            AppConstant.PaymentType.WalletDep -> getString(R.string.deposit_screen_toolbar_title)
            AppConstant.PaymentType.WalletWith -> getString(R.string.withdrawal)
            else -> getString(R.string.withdrawal)
        }
    }
}
