/*
 * Shows payment accounts in a RecyclerView and narrows them with a text search through Android's
 * Filter. updateItems copies the full list into items and shows all of it. The filter matches the
 * trimmed query against bankName or account, ignoring case. publishResults then stores the query
 * and the matching list and redraws. Each row shows "bankName, account" with the first match in
 * bold, and the row whose id equals selectedAccountId gets a gray background. Clicks reach the
 * callback passed to setOnItemClickAction, which is read at click time, so it can be set before or
 * after items arrive.
 */
package com.lanrevex.copytrade.screens.payments.adapters

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.customs.CustomTypefaceSpan
import com.lanrevex.copytrade.model.PaymentAccount
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_payment_account.view.*

class PaymentAccountsAdapter(private val selectedAccountId: Long) : RecyclerView.Adapter<PaymentAccountsAdapter.ViewHolder>(), Filterable {

    private var itemClickedAction: ((item: PaymentAccount) -> Unit)? = null
    private val items = mutableListOf<PaymentAccount>()
    // This is the list on screen. Adapter positions and getItemCount refer to it, not to items.
    private var filteredItems = emptyList<PaymentAccount>()
    // The last query published by the filter. Each bind uses it to choose which text to bold.
    private var searchString = ""

    class ViewHolder(
        override val containerView: View
    ) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        /**
         * One span object per holder, created only when a match is first bolded. It is attached to
         * a new builder on each bind.
         */
        private val typefaceSpan by lazy {
            val typeface = ResourcesCompat.getFont(itemView.context, R.font.roboto_bold)
            CustomTypefaceSpan(typeface)
        }

        fun bind(item: PaymentAccount, searchString: String, selectedItemId: Long?) {
            // Both branches set the colours because holders are recycled. A row that was shown
            // selected must be reset when it is bound to another account.
            if (selectedItemId != item.id) showItemUnselected()
            else showItemSelected()
            val paymentAccountChild = itemView.findViewById<TextView>(R.id.paymentAccountTitle)
            val paymentAccount = SpannableStringBuilder()
            item.bankName?.let {
                paymentAccount.append(it).append(", ")
            }
            paymentAccount.append(item.account)
            // Highlight the first case-insensitive match of the search string in bold
            val spanIndex = paymentAccount.indexOf(searchString, ignoreCase = true)
            // An empty query gives index 0, so this check stops a zero-length span.
            if (searchString.isNotEmpty() && spanIndex >= 0)
                paymentAccount.setSpan(typefaceSpan, spanIndex, spanIndex + searchString.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            paymentAccountChild.text = paymentAccount
        }

        private fun showItemUnselected() {
            itemView.paymentAccountTitle.setTextColor(ContextCompat.getColor(itemView.context, R.color.black_default))
            itemView.container.setBackgroundColor(ContextCompat.getColor(itemView.context, android.R.color.transparent))
        }

        private fun showItemSelected() {
            itemView.paymentAccountTitle.setTextColor(ContextCompat.getColor(itemView.context, R.color.black_default))
            itemView.container.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.gray_light))
        }

        fun setOnItemClickAction(action: () -> Unit) {
            itemView.container.setOnClickListener { action.invoke() }
        }
    }

    private val filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // A null constraint becomes "". Every string contains "", so an empty query matches
            // every item.
            val key = constraint?.toString()?.trim() ?: ""
            val filteredList = items.filter { it.bankName?.contains(key, ignoreCase = true) == true || it.account.contains(key, ignoreCase = true) }
            return FilterResults().also {
                it.values = filteredList
                it.count = filteredList.size
            }
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            if (results == null) return
            val key = constraint?.toString()?.trim() ?: ""
            // The query is stored together with the results, so the bolding always matches the
            // list being shown.
            searchString = key
            filteredItems = results.values as List<PaymentAccount>
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflatedView = LayoutInflater.from(parent.context).inflate(R.layout.item_payment_account, parent, false)
        return ViewHolder(inflatedView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The position indexes filteredItems, because getItemCount reports that list's size.
        val item = filteredItems[position]
        holder.bind(item, searchString, selectedAccountId)
        // The listener is replaced on each bind, so a click reports the item now bound at that
        // position.
        holder.setOnItemClickAction {
            itemClickedAction?.invoke(item)
        }
    }

    override fun getItemCount() = filteredItems.size

    fun updateItems(paymentAccounts: List<PaymentAccount>) {
        items.clear()
        items.addAll(paymentAccounts)
        // The full list is shown again, but searchString is left as it was until the filter runs
        // again.
        filteredItems = paymentAccounts
        notifyDataSetChanged()
    }

    override fun getFilter(): Filter {
        return filter
    }

    fun setOnItemClickAction(action: (item: PaymentAccount) -> Unit) {
        itemClickedAction = action
    }
}
