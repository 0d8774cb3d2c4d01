/*
 * Lists payment methods by bank name and logo and reports taps on them through
 * DepositAdapterListener. addCollection replaces the whole list. getItemBySlug searches it by
 * bankSlug. Each holder reads its item through adapterPosition. When payments are disabled, rows
 * are dimmed, lose their arrow and get no click listener. Otherwise, a click looks up the row's
 * current position and passes that payment to the listener.
 */
package com.lanrevex.copytrade.screens.payments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.BasePaymentsAnswer
import com.lanrevex.copytrade.utils.loadCoil

import kotlinx.android.extensions.LayoutContainer

class PaymentsAdapter(val activity: AppCompatActivity, private val isPaymentsDisabled: Boolean,
    var listener: DepositAdapterListener) :
    RecyclerView.Adapter<PaymentsAdapter.ViewHolder>() {

    private var payments = ArrayList<BasePaymentsAnswer>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_deposit_item, parent, false)
        return ViewHolder(view)
    }

    /**
     * Linear scan that returns the first payment whose bankSlug equals slug, and null when none
     * match or the list is empty.
     */
    fun getItemBySlug(slug: String): BasePaymentsAnswer? {
        payments.forEach {
            if (it.bankSlug.equals(slug)) {
                return it
            }
        }
        return null
    }

    override fun getItemCount(): Int {
        return payments.count()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // bind ignores the position argument and reads the current item through adapterPosition.
        holder.bind()
    }

    //custom functions
    fun addCollection(listDep: ArrayList<BasePaymentsAnswer>) {
        // Clears the list and copies the new items in, then redraws every row, because no per-item
        // change is reported.
        payments.clear()
        payments.addAll(listDep)
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view), LayoutContainer {
        override val containerView: View?
            get() = itemView

        private val ivFlag: ImageView = view.findViewById(R.id.ivIcon)
        private val ivArrow: ImageView = view.findViewById(R.id.ivArrow)
        private val tvTitle: TextView = view.findViewById(R.id.namePayments)
        /**
         * Root row view, which is the click target when payments are enabled.
         */
        val item: LinearLayout = view.findViewById(R.id.item)

        fun bind() {
            tvTitle.text = payments[adapterPosition].bankName
            // A disabled row hides its arrow and has its alpha set to 0.5, about half opacity. No
            // click listener is set.
            if (isPaymentsDisabled) {
                ivArrow.visibility = View.GONE
                containerView?.alpha = 0.5F
            } else {
                item.setOnClickListener {
                    // Position is read again at click time. It is NO_POSITION, which is -1, if the
                    // holder is no longer tied to a row, and then the tap is ignored.
                    val position = adapterPosition
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onItemPaymentClick(payments[position])
                    }
                }
            }

            // Logo load failures are only printed, so the title stays set.
            try {
                ivFlag.loadCoil(payments[adapterPosition].bankLogoUrl)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Receives the tapped payment, and only for rows with payments enabled.
     */
    interface DepositAdapterListener {
        fun onItemPaymentClick(payment: BasePaymentsAnswer)
    }
}
