/*
 * Shows the last confirmation step of an internal transfer and sends it. The caller sets
 * rateCurrency, toAcc, fromAcc, dataToSend and, if needed, bonusesForCancel before the view is
 * created. onViewCreated reads them to show the amount in both currencies, list the bonuses that
 * will be cancelled and lock the confirm button behind an agreement checkbox. Confirm posts
 * dataToSend through baseApi.intTransferDo and shows a success or pending dialog, and both lead to
 * the wallet screen. The request is held in pendingTransfers, which is cleared when the view is
 * destroyed.
 */
package com.lanrevex.copytrade.screens.internaltransfer

import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.internal.InternalTransferAccount
import com.lanrevex.copytrade.model.internal.InternalTrasferValidateBonus
import com.lanrevex.copytrade.screens.base.BaseFragment
import com.lanrevex.copytrade.screens.dialogs.DialogButton
import com.lanrevex.copytrade.screens.dialogs.MainDialog
import com.lanrevex.copytrade.utils.AnalyticsUtils
import io.reactivex.disposables.CompositeDisposable

class InternalTransferConfirmFragment : BaseFragment() {

    /**
     * Multiplier from the source currency to the destination currency. The default 1.0 shows the
     * same figure on both amount lines.
     */
    var rateCurrency: Double = 1.0
    lateinit var toAcc: InternalTransferAccount
    lateinit var fromAcc: InternalTransferAccount
    /**
     * Null or empty means no bonus is listed and the confirm button starts enabled.
     */
    var bonusesForCancel: ArrayList<InternalTrasferValidateBonus>? = null
    /**
     * Sent as is to intTransferDo. It must hold a Long under amountInCents, because onViewCreated
     * casts that value.
     */
    var dataToSend: HashMap<String, Any> = hashMapOf()
    /**
     * Holds the transfer request so it can be disposed with the view. Disposing also hides the
     * preloader through doOnDispose.
     */
    private val pendingTransfers = CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        toolbarBuilder.enableButtonsToolbar()
        toolbarBuilder.updateToolbarTitle(getString(R.string.internal_transfer))
        toolbarBuilder.enableShadowAppbar(false)
        toolbarBuilder.enableToolbarButtonBack(true)
        return inflater.inflate(R.layout.fragment_internal_transfer_confirm, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsUtils.trackCommonEvent(
            "af_content_view",
            HashMap(hashMapOf("af_content_type" to "internal_transfer_confirm"))
        )
        // Converts cents to units. For example, 12345 with rateCurrency 2.0 shows 123.45 in the
        // source currency and 246.90 in the destination. String.format uses the default locale, so
        // the decimal separator may be a comma.
        val amount = dataToSend["amountInCents"] as Long
        requireView().findViewById<TextView>(R.id.text_view_transfer_amount).text =
            fromAcc.currency.toSymbolAmount() + " " + String.format("%.2f", amount.toDouble() / 100)
        requireView().findViewById<TextView>(R.id.text_view_conversed_amount).text =
            toAcc.currency.toSymbolAmount() + " " + String.format(
                "%.2f",
                amount * rateCurrency / 100
            )
        // The destination line always shows the wallet label. toAcc is used only for its currency
        // symbol.
        requireView().findViewById<TextView>(R.id.text_view_to).text = getString(R.string.wallet)
        requireView().findViewById<TextView>(R.id.text_view_from).text =
            getString(R.string.account) + " " + fromAcc.accountNumber
        // When there are bonuses, they are shown and confirm stays disabled until the agreement
        // box is ticked.
        if ((bonusesForCancel?.size ?: 0) > 0) {
            requireView().findViewById<LinearLayout>(R.id.layout_cancellation_agreement).visibility =
                View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.layout_bonuses).visibility = View.VISIBLE
            requireView().findViewById<MaterialButton>(R.id.button_confirm).isEnabled = false
            // Sums the bonuses in units. For example, 500 and 1250 cents give 17.50, shown with
            // the source account's currency name.
            var totalBonuses = 0.0
            bonusesForCancel?.forEach {
                totalBonuses += (it.amountInCents.toDouble() / 100)
                addStandardField(it, requireView().findViewById<LinearLayout>(R.id.layout_bonuses_to_cancel))
            }
            requireView().findViewById<TextView>(R.id.text_view_total_amount).text =
                String.format("%.2f", totalBonuses) + " " + fromAcc.currency.publicName
            // Unticking the box disables confirm again, so the transfer can only be sent while the
            // box is ticked.
            requireView().findViewById<CheckBox>(R.id.check_box_agreement)
                .setOnCheckedChangeListener { _, isChecked ->
                    requireView().findViewById<MaterialButton>(R.id.button_confirm).isEnabled =
                        isChecked
                }
            requireView().findViewById<TextView>(R.id.text_view_deposit_rules).setOnClickListener {
                // Opens BonusRulesFragment through onAttachInnerFragment.
                onAttachInnerFragment(BonusRulesFragment(), "binus_rulezz")
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.layout_cancellation_agreement).visibility =
                View.GONE
            requireView().findViewById<LinearLayout>(R.id.layout_bonuses).visibility = View.GONE
            requireView().findViewById<MaterialButton>(R.id.button_confirm).isEnabled = true
        }
        // Each tap starts a new request. The preloader shows on subscribe and hides on success,
        // error or dispose.
        requireView().findViewById<MaterialButton>(R.id.button_confirm).setOnClickListener {
            pendingTransfers.add(baseApi.intTransferDo(dataToSend)
                .doOnSubscribe { onVisiblePreloader(true) }
                .doOnTerminate { onVisiblePreloader(false) }
                .doOnDispose { onVisiblePreloader(false) }
                .subscribe({
                    // Logs the approval flag and the amount sent, or 0 if the key is missing.
                    AnalyticsUtils.trackCommonEvent(
                        "internal_transfer_compleate",
                        HashMap(
                            hashMapOf(
                                "autoApprove" to it.autoApprove,
                                "amountInCents" to (dataToSend["amountInCents"] ?: 0),
                            )
                        )
                    )
                    // Auto-approved transfers get the success icon and the rest get the pending
                    // icon. Both dialogs use the server message and an OK button that goes to the
                    // wallet.
                    if (it.autoApprove) {
                        MainDialog(
                            it.message,
                            null,
                            R.drawable.ic_success,
                            listOf(DialogButton(getString(R.string.ok), {
                                rootActivity.onNavigateAction(R.id.menu_wallet)
                            }))
                        ).show(requireFragmentManager(), null)
                    } else {
                        MainDialog(
                            it.message,
                            null,
                            R.drawable.ic_pending,
                            listOf(DialogButton(getString(R.string.ok), {
                                rootActivity.onNavigateAction(R.id.menu_wallet)
                            }))
                        ).show(requireFragmentManager(), null)
                    }
                }, {
                    // On failure, onError handles the error and no dialog is shown.
                    onError(it)
                }))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear disposes any request still running, so its callbacks do not touch a destroyed
        // view. The container stays usable if the view is created again.
        pendingTransfers.clear()
    }

    /**
     * Adds one row for each cancelled bonus. The deposit id sits on the left and the amount in
     * units with the bonus currency sits on the right, and each side takes half the width through
     * weight 1.
     */
    private fun addStandardField(
        cancelBonusModel: InternalTrasferValidateBonus,
        container: ViewGroup
    ) {
        val root = LinearLayout(context)
        root.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            root.context?.resources?.getDimension(R.dimen.height_account_close)?.toInt()!!
        )

        val titleTextView = TextView(root.context).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER_VERTICAL
                weight = 1f
            }
            text = cancelBonusModel.depositId.toString()
            gravity = Gravity.START
            setTextColor(ContextCompat.getColor(requireContext(), R.color.gray_dark))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        }
        root.addView(titleTextView)

        val valueTextView = TextView(root.context).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                weight = 1f
                gravity = Gravity.END or Gravity.CENTER_VERTICAL
            }
            gravity = Gravity.END
            setTextColor(ContextCompat.getColor(requireContext(), R.color.black_default))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            // Converts cents to units, so 1250 cents shows 12.50 followed by the bonus currency.
            text =
                String.format("%.2f", cancelBonusModel.amountInCents.toDouble() / 100) + " " + cancelBonusModel.currency
        }
        root.addView(valueTextView)
        container.addView(root)
    }
}
