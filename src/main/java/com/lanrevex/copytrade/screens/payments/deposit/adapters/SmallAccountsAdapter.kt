/*
 * Lists accounts in a deposit dialog and reports the one that is tapped. A caller fills the list
 * through addCollection, which replaces the contents in descending balance order and redraws every
 * row. onBindViewHolder then sets each row's platform logo, account number, formatted balance and
 * label badge. It also wires a click that passes the bound account to the listener given at
 * construction.
 */
package com.lanrevex.copytrade.screens.payments.deposit.adapters

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.AccountAnswer
import com.lanrevex.copytrade.utils.AppConstant
import com.lanrevex.copytrade.utils.Utils
import com.lanrevex.copytrade.utils.convertToCamelBalance

class SmallAccountsAdapter(
    val listener: SmallAccountsAdapterListener
) : RecyclerView.Adapter<SmallAccountsAdapter.ViewHolder>() {

    var accounts: ArrayList<AccountAnswer> = arrayListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SmallAccountsAdapter.ViewHolder =
        ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.fragment_account_deposit_dialog_item,
                parent,
                false
            )
        )

    override fun getItemCount(): Int = accounts.size

    override fun onBindViewHolder(holder: SmallAccountsAdapter.ViewHolder, position: Int) {

        holder.item.setPadding(0, 0, 0, 0)

        holder.ivIcon.setImageDrawable(
            App.context.getDrawable(
                when {
                    // Compares the platform's short label with the first two entries of
                    // AppConstant.PLATFORM_NAMES. A null platform or any other label falls back to
                    // the ctr logo.
                    accounts[position].platform?.shortLabel == AppConstant.PLATFORM_NAMES[0] ->
                        R.drawable.ic_mt4_logo_account
                    accounts[position].platform?.shortLabel == AppConstant.PLATFORM_NAMES[1] ->
                        R.drawable.ic_mt5_logo_account
                    else -> R.drawable.ic_ctr_logo_account
                }
            )
        )

        holder.accNumber.textSize = 12F
        holder.accNumber.text = accounts[position].accountNumber.toString()

        holder.balance.text = convertToCamelBalance(
            Utils.checkBalanceIsEmpty(accounts[position].balance.toString()).toDouble(),
            accounts[position].currency,
            0,
            (20 * Resources.getSystem().displayMetrics.scaledDensity).toInt()
        )

        // A null label, or one not named below, leaves accType's image unchanged.
        accounts[position].label?.let {
            when (it) {
                "ECN" -> holder.accType.setImageResource(R.drawable.ic_ecn_label_account)
                "PRO" -> holder.accType.setImageResource(R.drawable.ic_pro_label_account)
                "Demo" -> holder.accType.setImageResource(R.drawable.ic_demo_label_account)
                "Micro" -> holder.accType.setImageResource(R.drawable.ic_micro_label_account)
                "IB" -> holder.accType.setImageResource(R.drawable.ic_ib_label_account)
                "Contest" -> holder.accType.setImageResource(R.drawable.ic_contest_label_account)
            }
        }

        // The click uses the position captured when the row was bound and reads accounts at click
        // time.
        holder.item.setOnClickListener {
            listener.onSelect(accounts[position])
        }
    }

    /**
     * Copies the given list rather than keeping it. sortedBy is stable, so equal balances keep
     * their input order: balances 5, 20, 5 become 20, 5, 5.
     */
    fun addCollection(account: ArrayList<AccountAnswer>) {
        accounts.clear()
        // Highest balance first
        accounts.addAll(account.sortedBy { -it.balance })
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val item: FrameLayout = view.findViewById(R.id.account_dialog_deposit_item)
        val ivIcon: ImageView = view.findViewById(R.id.ivDialogIcon)
        val accNumber: TextView = view.findViewById(R.id.tvDialogAccNumber)
        val balance: TextView = view.findViewById(R.id.tvDialogBalance)
        val accType: ImageView = view.findViewById(R.id.ivDialogAccType)
    }

    interface SmallAccountsAdapterListener {
        fun onSelect(account: AccountAnswer)
    }

}
