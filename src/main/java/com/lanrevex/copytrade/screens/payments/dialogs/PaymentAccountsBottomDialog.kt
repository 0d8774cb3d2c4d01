/*
 * Shows the payment accounts passed in its arguments as a list, narrows the list by the search
 * field's text, and hands a tapped account to a registered callback before closing. newInstance
 * packs the list and an optional selected id into the arguments bundle. The lazy properties read
 * them back on first use in onViewCreated. setOnItemClickAction must be called before the user
 * taps for the choice to reach the caller.
 */
package com.lanrevex.copytrade.screens.payments.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.PaymentAccount
import com.lanrevex.copytrade.screens.base.BaseBottomSheepDialog
import com.lanrevex.copytrade.screens.payments.adapters.PaymentAccountsAdapter
import com.lanrevex.copytrade.utils.onChange

class PaymentAccountsBottomDialog : BaseBottomSheepDialog() {

    /**
     * Held only in memory, not in the arguments bundle, so it is not restored with them.
     */
    private var itemClickedAction: ((PaymentAccount) -> Unit)? = null

    /**
     * The !! throws if the dialog was created without this key, for example not through
     * newInstance.
     */
    private val paymentAccounts by lazy { requireArguments().getParcelableArrayList<PaymentAccount>(EXTRA_PAYMENT_ACCOUNTS)!! }
    /**
     * getLong yields 0 when the key is absent, so a null id given to newInstance reaches the
     * adapter as 0.
     */
    private val paymentAccountId by lazy { requireArguments().getLong(EXTRA_PAYMENT_ACCOUNT_ID) }

    private val accountsAdapter by lazy { PaymentAccountsAdapter(paymentAccountId) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.AdjustResizeBottomSheetDialogSoftInputHidden)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.dialog_payment_accounts, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(requireView().findViewById<RecyclerView>(R.id.paymentAccountsView)) {
            layoutManager = LinearLayoutManager(context)
            adapter = accountsAdapter

            accountsAdapter.updateItems(paymentAccounts)

            // The callback runs first, then the sheet closes, so each tap reports at most one
            // account.
            accountsAdapter.setOnItemClickAction {
                itemClickedAction?.invoke(it)
                dismiss()
            }
        }

        val searchTextView = requireView().findViewById<TextInputEditText>(R.id.searchTextView)
        // Every text change re-runs the adapter's filter on the full list.
        searchTextView.onChange { _, text -> accountsAdapter.filter.filter(text) }
    }

    fun setOnItemClickAction(action: (PaymentAccount) -> Unit) {
        itemClickedAction = action
    }

    companion object {

        private const val EXTRA_PAYMENT_ACCOUNTS = "extra_payment_accounts"
        private const val EXTRA_PAYMENT_ACCOUNT_ID = "extra_payment_account_id"

        fun newInstance(paymentAccounts: List<PaymentAccount>, paymentAccountId: Long?) =
            PaymentAccountsBottomDialog().apply {
                arguments = Bundle().apply {
                    // Bundles need an ArrayList, so the list is copied into one.
                    putParcelableArrayList(EXTRA_PAYMENT_ACCOUNTS, arrayListOf(*paymentAccounts.toTypedArray()))
                    paymentAccountId?.let { putLong(EXTRA_PAYMENT_ACCOUNT_ID, it) }
                }
            }
    }
}
