/*
 * Shows a deposit checkout screen. It fills two containers with label and value rows from a
 * parcelled CheckoutAnswer, then shows either an instruction-first block or a ready-to-pay block,
 * and sends the deposit when a pay button is tapped. initContent runs once the view exists and
 * wires every button. Deposit taps call the host's API with the host's stored request map. A
 * successful answer opens a web view fragment through the host, an error goes back to the host to
 * display, and the pending call is kept in depositRequest until the view is destroyed.
 */
package com.lanrevex.copytrade.screens.payments.deposit

import android.content.res.Resources
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.material.button.MaterialButton
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.CheckoutAnswer
import com.lanrevex.copytrade.model.DepositCheckoutInstruction
import com.lanrevex.copytrade.model.DoDepositAnswer
import com.lanrevex.copytrade.screens.StartActivity
import com.lanrevex.copytrade.screens.dialogs.DepositInstructionDialog
import com.lanrevex.copytrade.screens.payments.BasePaymentFragment
import com.lanrevex.copytrade.screens.payments.deposit.banks.DepositWebViewFragment
import com.lanrevex.copytrade.utils.AnalyticsUtils
import com.lanrevex.copytrade.utils.Utils
import io.reactivex.disposables.Disposable

/**
 * Checkout screen built from a CheckoutAnswer; dialogs, the web view and the deposit request all
 * go through the host fragment, not this one. Both are kept where a recreated fragment finds
 * them: the answer in the arguments, the host as the target fragment.
 */
class DepositCheckoutFragment() : BasePaymentFragment() {

    /**
     * A null checkoutAnswer is stored as is, so the screen then shows no rows and the ready-to-pay
     * block. The host passed here becomes the target that every later call is routed through.
     */
    constructor(checkoutAnswer: CheckoutAnswer? = null, fragment: BasePaymentFragment) : this() {
        arguments = Bundle().apply { putParcelable(EXTRA_CHECKOUT_ANSWER, checkoutAnswer) }
        setTargetFragment(fragment, 0)
    }

    /**
     * Read once from the arguments on first use; it is null when there are no arguments or no
     * parcel under the key.
     */
    private val checkoutAnswer: CheckoutAnswer? by lazy { arguments?.getParcelable<CheckoutAnswer>(EXTRA_CHECKOUT_ANSWER) }
    /**
     * Evaluated on each access, so it follows the current target; the cast throws if no target is
     * set or the target is not a BasePaymentFragment.
     */
    private val fragment: BasePaymentFragment get() = targetFragment as BasePaymentFragment

    /**
     * Kept so that onDestroyView can dispose a request still in flight.
     */
    private var depositRequest: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Logged on every view creation, so also when the screen is rebuilt after returning from
        // the back stack.
        AnalyticsUtils.trackCommonEvent(
            "af_content_view", HashMap(hashMapOf<String, Any>(
                "af_content_type" to "deposit",
                "af_content_id" to "deposit_checkout_screen_shown"
            ))
        )
        return inflater.inflate(R.layout.view_bank_deposit_confirmation_v2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initContent()
    }

    override fun onDestroyView() {
        depositRequest?.dispose()
        super.onDestroyView()
    }

    private fun initContent() {
        // Clearing first keeps rows from piling up if initContent runs again on the same view.
        requireView().findViewById<LinearLayout>(R.id.depositInfoContainer).removeAllViews()
        requireView().findViewById<LinearLayout>(R.id.depositDetailsContainer).removeAllViews()

        // Rows with a null value are skipped; for example, three info rows with one null value
        // produce two rows. A null label is still shown, as empty text.
        checkoutAnswer?.infoRows?.forEach {
            it.value?.let { value ->
                addLayout(it.label, value, requireView().findViewById(R.id.depositInfoContainer))
            }
        }
        checkoutAnswer?.fieldRows?.forEach {
            it.value?.let { value ->
                addLayout(it.label, value, requireView().findViewById(R.id.depositDetailsContainer))
            }
        }

        // Without slides there is no instruction to show, so the ready block is used and the
        // second instruction button is hidden; the first gets no listener here.
        if (checkoutAnswer?.instruction?.slides == null) {
            updateButtonsBlock()
            requireView().findViewById<MaterialButton>(R.id.instructionButton2).visibility = View.GONE
        } else {
            // The not-null assertions rely on the slides check above. Both instruction buttons
            // open the same dialog.
            updateButtonsBlock(checkoutAnswer!!.instruction!!.forceInstructionBeforeDeposit)
            requireView().findViewById<MaterialButton>(R.id.instructionButton1).setOnClickListener {
                onInstructionButtonClicked(checkoutAnswer!!.instruction!!, it)
            }
            requireView().findViewById<MaterialButton>(R.id.instructionButton2).setOnClickListener {
                onInstructionButtonClicked(checkoutAnswer!!.instruction!!, it)
            }
        }

        // Both deposit buttons share one handler, and each disables only itself.
        requireView().findViewById<MaterialButton>(R.id.makeDepositButton1).setOnClickListener {
            onDepositButtonClicked(it)
        }
        requireView().findViewById<MaterialButton>(R.id.makeDepositButton2).setOnClickListener {
            onDepositButtonClicked(it)
        }
    }

    /**
     * The default of false gives the ready texts; true hides makeDepositContainer and shows
     * forceInstructionContainer instead.
     */
    private fun updateButtonsBlock(forceInstruction: Boolean = false) {
        if (forceInstruction) {
            requireView().findViewById<TextView>(R.id.messageTitle).text =
                getString(R.string.deposit_checkout_force_instruction_title)
            requireView().findViewById<TextView>(R.id.messageBody).text =
                getString(R.string.deposit_checkout_force_instruction_text)
            requireView().findViewById<LinearLayout>(R.id.forceInstructionContainer).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.makeDepositContainer).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.messageTitle).text =
                getString(R.string.deposit_checkout_ready_title)
            requireView().findViewById<TextView>(R.id.messageBody).text =
                getString(R.string.deposit_checkout_ready_text)
            requireView().findViewById<LinearLayout>(R.id.forceInstructionContainer).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.makeDepositContainer).visibility = View.VISIBLE
        }
    }

    private fun onInstructionButtonClicked(instruction: DepositCheckoutInstruction, btn: View) {
        // This code never makes the button clickable again; the button view is handed to the
        // dialog.
        btn.isClickable = false
        AnalyticsUtils.trackCommonEvent(
            "af_content_view", HashMap(hashMapOf<String, Any>(
                "af_content_type" to "deposit",
                "af_content_id" to "deposit_instruction_btn_clicked"
            ))
        )
        // slides cannot be null here, because the buttons are only wired when slides is set. The
        // dialog is shown on the host's fragment manager with an empty tag.
        DepositInstructionDialog(instruction.slides!!, instruction.video?.url, btn).show(
            fragment.requireFragmentManager(),
            ""
        )
    }

    /**
     * Builds one row: a gray label, a dashed filler taking the remaining width, then the black
     * value.
     */
    private fun addLayout(fieldName: String?, fieldValue: String, container: LinearLayout) {
        val layout = LinearLayout(requireContext())
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // Converts dp to pixels with the system density; for example, 16 at density 2.75 gives 44
        // px of bottom padding between rows.
        val margin = (16 * Resources.getSystem().displayMetrics.density).toInt()
        layout.setPadding(0, 0, 0, margin)
        layout.layoutParams = params
        // A fresh id for each row keeps the generated rows apart.
        layout.id = View.generateViewId()

        val themeWrapper =
            ContextThemeWrapper(getContext(), R.style.textRegular14Gray)
        val view = TextView(themeWrapper)
        view.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        view.text = fieldName

        val line = FrameLayout(container.context)
        // A width of 0 with weight 1 lets the dashed line take whatever space the label and value
        // leave.
        val paramsLine = LinearLayout.LayoutParams(
            (0 * Resources.getSystem().displayMetrics.density).toInt(),
            ViewGroup.LayoutParams.MATCH_PARENT, 1f
        )
        // An 8 dp gap on each side of the line; at density 2 each margin is 16 px.
        paramsLine.marginStart = (8 * Resources.getSystem().displayMetrics.density).toInt()
        paramsLine.marginEnd = (8 * Resources.getSystem().displayMetrics.density).toInt()
        paramsLine.gravity = Gravity.BOTTOM
        line.background =
            ContextCompat.getDrawable(line.context, R.drawable.background_line_dash_effect)
        line.layoutParams = paramsLine

        val themeWrapper1 =
            ContextThemeWrapper(getContext(), R.style.textRegular14Black)

        val view2 = TextView(themeWrapper1)
        view2.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        view2.text = fieldValue

        // The order of addView sets the order of label, line and value in the row.
        layout.addView(view)
        layout.addView(line)
        layout.addView(view2)
        container.addView(layout)
    }

    private fun initWebView(doDepositAnswer: DoDepositAnswer) {
        // If the host is no longer added, a response that arrives late does nothing.
        if (fragment.isAdded) {

            fragment.onAttachInnerFragment(
                DepositWebViewFragment().apply { addArguments(doDepositAnswer) },
                "DepositWebViewFragment"
            )
            // Runs the transaction at once instead of waiting for the next main-loop pass.
            fragment.fragmentManager?.executePendingTransactions()
        }
    }

    private fun onDepositButtonClicked(btn: View) {
        // The button is both disabled and made non-clickable for the duration of the request.
        btn.isClickable = false
        btn.isEnabled = false

        // The whole request map that is about to be sent is attached to the event.
        AnalyticsUtils.trackCommonEvent(
            "af_content_view", HashMap(hashMapOf<String, Any>(
                "af_content_type" to "deposit",
                "af_content_id" to "make_deposit_btn_clicked",
                "deposit_data" to fragment.dataManager.depositRequest
            ))
        )

        // The button is re-enabled in doFinally, so a second tap is blocked only while the
        // request is in flight; success, error or disposal all restore it.
        depositRequest = fragment.baseApi.doDeposit(fragment.dataManager.depositRequest)
            .doFinally {
                btn.isClickable = true
                btn.isEnabled = true
                fragment.onVisiblePreloader(false)
            }
            .doOnSubscribe {
                // The preloader is shown through the activity only when it is a StartActivity, but
                // it is hidden through the host in doFinally.
                Utils.hideKeyBoard(fragment.rootActivity)
                (fragment.activity as? StartActivity)?.onVisiblePreloader(true)
            }
            .subscribe({
                // Success hands the answer to the host as a web view fragment.
                initWebView(it)
            }, {
                // Amount and currency for the error display come from the same request map that
                // was sent.
                fragment.showErrorDepFields(
                    it,
                    fragment.requireView(),
                    fragment.dataManager.depositRequest["amount"].toString().toDouble(),
                    fragment.dataManager.depositRequest["currency"].toString()
                )
            })
    }

    companion object {
        /**
         * Bundle key shared by the constructor and the lazy checkoutAnswer reader.
         */
        private const val EXTRA_CHECKOUT_ANSWER = "extra_checkout_answer"
    }
}
