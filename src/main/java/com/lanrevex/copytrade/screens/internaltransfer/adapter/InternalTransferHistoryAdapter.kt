/*
 * Shows internal transfer history as expandable RecyclerView rows. Each row has a summary with a
 * status icon, a short date, the destination and the amount, plus a detail section that a tap on
 * the row opens or closes. setItems replaces the list and addItems appends to it, and both redraw
 * every row. Dates come from second-based timestamps and are formatted in the EET time zone.
 * Whether a row is open is kept in the root layout's tag, which bind resets to closed so a
 * recycled view never carries another item's open state.
 */
package com.lanrevex.copytrade.screens.internaltransfer.adapter

import android.content.res.Resources
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.internal.InternalHistoryItem
import com.lanrevex.copytrade.utils.drawableCompat
import com.lanrevex.copytrade.utils.formatAmountTwoDecimals
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_internal_transfer_transaction.view.*

class InternalTransferHistoryAdapter: RecyclerView.Adapter<InternalTransferHistoryAdapter.InternalTransferTransactionViewHolder>() {
    private var items : List<InternalHistoryItem> = emptyList()

    // Shared by every holder. It is built with the default locale, so month names follow the
    // device language.
    private val dateFormat = SimpleDateFormat("MMM dd, yyyy hh:mm aa").apply {
        timeZone = TimeZone.getTimeZone("EET")
    }

    private val dateFormatShort = SimpleDateFormat("dd MMM yyyy").apply {
        timeZone = TimeZone.getTimeZone("EET")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InternalTransferTransactionViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_internal_transfer_transaction, parent, false)
        return InternalTransferTransactionViewHolder(view)
    }

    override fun getItemCount(): Int = items.count()

    override fun onBindViewHolder(holder: InternalTransferTransactionViewHolder, position: Int) {
        holder.bind(items[position])
    }

    fun setItems(newItems: List<InternalHistoryItem>) {
        items = newItems
        notifyDataSetChanged()
    }

    fun addItems(items: List<InternalHistoryItem>) {
        val newItems = mutableListOf<InternalHistoryItem>()
        newItems.addAll(this.items)
        newItems.addAll(items)
        this.items = newItems
        notifyDataSetChanged()
    }

    inner class InternalTransferTransactionViewHolder(view: View): RecyclerView.ViewHolder(view), LayoutContainer {
        override val containerView: View
            get() = itemView

        init {
            containerView.layout_root.setOnClickListener {
                // Any tag other than "opened", including the null of a row not yet bound, counts
                // as closed, so the tap opens the details.
                if (it.tag != "opened") {
                    openHideField(true)
                    it.tag = "opened"
                } else {
                    openHideField(false)
                    it.tag = "closed"
                }
            }
        }

        private fun openHideField(isOpen: Boolean) {
            // 270 degrees points the arrow for the open state and 90 for the closed one. bind sets
            // the same 90 without animation when it resets a row.
            containerView.button_show_info.animate().rotation(if (isOpen) 270f else 90f).start()
            containerView.layout_transaction_details.visibility = if (isOpen) View.VISIBLE else View.GONE
        }

        fun bind(item: InternalHistoryItem) {
            containerView.image_view_status.setImageDrawable(containerView.image_view_status.context.drawableCompat(item.getStatus().imageRes))
            // created is in seconds, and multiplying by 1000 gives the milliseconds Date expects,
            // so 1700000000 becomes 1700000000000.
            containerView.text_view_date.text = dateFormatShort.format(Date(item.created * 1000))
            containerView.text_view_destination.text = if (item.toAccount.isWallet) itemView.context.getString(R.string.to_wallet) else item.toAccount.platformLogin
            // Dividing by 100.0 keeps the cents, so 1250 becomes 12.5 before two-decimal
            // formatting.
            containerView.text_view_amount.text = SpannableString("+ ${item.amount.currency.toSymbolAmount() + (item.amount.amountInCents / 100.0).formatAmountTwoDecimals()}").apply {
                // Applies an absolute 15sp size, scaled by the system font density, to everything
                // after the first dot. For "+ $12.50" the dot is at index 5, so indices 6 to 8
                // (the "50") get the span. With no dot, indexOf gives -1 and the span covers the
                // whole text.
                setSpan(AbsoluteSizeSpan((15 * Resources.getSystem().displayMetrics.scaledDensity).toInt()), indexOf(".") + 1, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            containerView.text_view_status.text = itemView.context.getString(item.getStatus().textRes)

            containerView.text_view_request_id.text = item.id.toString()
            containerView.text_view_amount_details.text = (item.amount.currency.toSymbolAmount() + (item.amount.amountInCents / 100.0).formatAmountTwoDecimals())
            containerView.text_view_from_account.text = if (item.fromAccount.isWallet) itemView.context.getString(R.string.wallet) else "${itemView.context.getString(R.string.account)} ${item.fromAccount.platformLogin}"
            containerView.text_view_to_account.text = if (item.toAccount.isWallet) itemView.context.getString(R.string.wallet) else "${itemView.context.getString(R.string.account)} ${item.toAccount.platformLogin}"

            containerView.text_view_created.text = dateFormat.format(Date(item.created * 1000))
            // processed is converted from seconds the same way as created.
            containerView.text_view_processed_on.text = dateFormat.format(Date(item.processed * 1000))

            // Collapses a recycled row that was left open for another item, instantly and without
            // the toggle's animation.
            if (containerView.layout_root.tag == "opened") {
                itemView.layout_transaction_details.visibility = View.GONE
                itemView.button_show_info.rotation = 90f
            }

            containerView.layout_root.tag = "closed"
        }
    }

}
