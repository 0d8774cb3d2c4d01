/*
 * Supplies the rows of an account Spinner for internal transfers. setItems replaces the list and
 * redraws it. getView draws the collapsed selection with item_spinner, and getDropDownView draws
 * each open-list row with a layout that also has a check mark. Both paths reuse one ViewHolder
 * kept in the view tag, and both format an account either as a trading account (platform, number
 * and balance) or as a wallet (balance only). selectedItem is held here only so drop-down rows can
 * mark the chosen account, and setting it redraws nothing.
 */
package com.lanrevex.copytrade.screens.internaltransfer.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.internal.InternalTransferAccount
import com.lanrevex.copytrade.utils.formatAmountTwoDecimals

class AccountSpinnerAdapter : BaseAdapter(), Filterable {
    private var items : List<InternalTransferAccount> = emptyList()
    /**
     * Chosen account, used only for the drop-down check mark. Only setSelectedItem changes it, so
     * callers must keep it in step with the Spinner's own selection.
     */
    private var selectedItem : InternalTransferAccount? = null
    fun getSelectedItem() = selectedItem
    fun setSelectedItem(item: InternalTransferAccount?) { selectedItem = item }

    override fun getCount(): Int {
        return items.count()
    }

    override fun getItem(position: Int): InternalTransferAccount {
        return items[position]
    }

    /**
     * The row id is the account number, so two entries with the same number share an id.
     */
    override fun getItemId(position: Int): Long {
        return items[position].accountNumber
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val holder: ViewHolder
        // A recycled view already carries its holder in its tag. A new view is inflated with
        // attachToRoot false because the Spinner adds it to the parent itself.
        if (convertView == null) {
            view = LayoutInflater.from(parent?.context).inflate(R.layout.item_spinner, parent, false)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }
        holder.bindView(items[position])
        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val holder: ViewHolder
        if (convertView == null) {
            // The drop-down layout differs from item_spinner, and the holder reads the check image
            // as nullable so it can bind either layout.
            view = LayoutInflater.from(parent?.context).inflate(R.layout.item_spinner_internal_transfer, parent, false)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }
        holder.bindDropDown(items[position], position)
        return view
    }

    fun setItems(newItems: List<InternalTransferAccount>) {
        items = newItems
        notifyDataSetChanged()
    }

    override fun getFilter(): Filter {
        return nameFilter
    }

    var nameFilter: Filter = object : Filter() {
        // Turns a chosen result back into the same text the rows show. The cast expects the
        // results to hold InternalTransferAccount objects.
        override fun convertResultToString(resultValue: Any): CharSequence? {
            val current = resultValue as InternalTransferAccount
            return convertItemToString(current)
        }

        override fun performFiltering(constraint: CharSequence?): FilterResults {
            return FilterResults()
        }

        override fun publishResults(constraint: CharSequence?, filterResults: FilterResults?) {}
    }

    /**
     * Uses the application context rather than a view's, so it can run outside any row. A trading
     * account needs a non-null platform, or the !! throws. The balance is balanceInCents divided
     * by 100 before two-decimal formatting, so 5000 is formatted from 50.
     */
    fun convertItemToString(it: InternalTransferAccount): String {
        return if (it.getTypeT() == InternalTransferAccount.Type.TradingAccount) {
            App.context.getString(
                    R.string.template_internal_transfer_trading_account,
                    it.platform!!.label,
                    it.accountNumber,
                    it.currency.toSymbolAmount() + (it.balanceInCents / 100).formatAmountTwoDecimals()
            )
        } else {
            App.context.getString(
                    R.string.template_internal_transfer_wallet,
                    it.currency.toSymbolAmount() + (it.balanceInCents / 100).formatAmountTwoDecimals(),
            )
        }
    }

    inner class ViewHolder(view: View) {
        private val textViewAccount: TextView = view.findViewById(android.R.id.text1)
        /**
         * Nullable because findViewById returns null when the inflated layout has no such view,
         * which lets one holder type serve both layouts.
         */
        private val imageViewCheck: ImageView? = view.findViewById(R.id.image_view_check)

        fun bindView(item: InternalTransferAccount) {
            textViewAccount.text = if (item.getTypeT() == InternalTransferAccount.Type.TradingAccount) {
                textViewAccount.context.getString(
                    R.string.template_internal_transfer_trading_account,
                    item.platform!!.label,
                    item.accountNumber,
                    item.currency.toSymbolAmount() + (item.balanceInCents / 100).formatAmountTwoDecimals()
                )
            } else {
                textViewAccount.context.getString(
                    R.string.template_internal_transfer_wallet,
                    item.currency.toSymbolAmount() + (item.balanceInCents / 100).formatAmountTwoDecimals(),
                )
            }
        }

        fun bindDropDown(item: InternalTransferAccount, position: Int) {
            // The match is by address, not by object identity, so a new list with equal addresses
            // keeps the mark. With nothing selected the right side is null, so only an item whose
            // address is null would be marked.
            imageViewCheck?.visibility = if (item.address == selectedItem?.address) View.VISIBLE else View.INVISIBLE

            textViewAccount.text = if (item.getTypeT() == InternalTransferAccount.Type.TradingAccount) {
                textViewAccount.context.getString(
                    R.string.template_internal_transfer_trading_account,
                    item.platform!!.label,
                    item.accountNumber,
                    item.currency.toSymbolAmount() + (item.balanceInCents / 100).formatAmountTwoDecimals()
                )
            } else {
                textViewAccount.context.getString(
                    R.string.template_internal_transfer_wallet,
                    item.currency.toSymbolAmount() + (item.balanceInCents / 100).formatAmountTwoDecimals(),
                )
            }
        }
    }
}
