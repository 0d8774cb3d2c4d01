/*
 * Shows a deposit's bank details as a list with one row per AccountFieldsItem. Each row inflates
 * item_bank_details and puts the item's label next to the first entry of its rows.
 */
package com.lanrevex.copytrade.screens.payments.deposit.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.AccountFieldsItem

class DepositBankDetailsAdapter(private var fields: ArrayList<AccountFieldsItem>) :
    RecyclerView.Adapter<DepositBankDetailsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_bank_details, parent, false)
        )
    }

    override fun getItemCount(): Int = fields.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvLabel.text = fields[position]?.label
        // Only the first entry of rows is displayed. When rows is null or empty, tvText is not
        // assigned here and keeps whatever text the view already had.
        fields[position]?.rows?.getOrNull(0)?.let { holder.tvText.text = it }
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvLabel: TextView = view.findViewById(R.id.label)
        val tvText: TextView = view.findViewById(R.id.tvText)
    }

}
