/*
 * Lists saved payment templates in a RecyclerView and reports which one the user taps.
 * addCollection replaces the whole list and redraws every row. onBindViewHolder fills a holder
 * from its item and gives it a click action that captures that item. Each holder installs a single
 * view click listener once, which runs whatever action was bound last. A recycled row therefore
 * reports the template it currently shows.
 */
package com.lanrevex.copytrade.screens.payments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.PaymentTemplatesAnswer
import com.lanrevex.copytrade.utils.loadCoil

import kotlinx.android.extensions.LayoutContainer

class PaymentTemplatesAdapter(val activity: AppCompatActivity, val onPaymentClick: (PaymentTemplatesAnswer)->Unit):
    RecyclerView.Adapter<PaymentTemplatesAdapter.ViewHolder>() {

    /**
     * Private list changed only by addCollection, and read by index in onBindViewHolder.
     */
    private var paymentTemplates = ArrayList<PaymentTemplatesAnswer>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.fragment_payment_template_item, parent, false)
        return ViewHolder(view, activity)
    }

    override fun getItemCount(): Int {
        return paymentTemplates.count()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = paymentTemplates[position]
        holder.bind(item)
        // Replaces the holder's previous action, so a tap passes this position's template and not
        // one bound earlier.
        holder.setOnItemClickAction {
            onPaymentClick.invoke(item)
        }
    }

    //custom functions
    fun addCollection(listDep: List<PaymentTemplatesAnswer>) {
        // Clearing first means an empty input leaves an empty list, and notifyDataSetChanged
        // redraws all rows because nothing tracks which items changed.
        paymentTemplates.clear()
        paymentTemplates.addAll(listDep)
        notifyDataSetChanged()
    }

    class ViewHolder(override val containerView: View, val activity: AppCompatActivity): RecyclerView.ViewHolder(containerView), LayoutContainer {

        /**
         * Null until the first bind, so a tap before then does nothing.
         */
        private var onItemClick: (() -> Unit)? = null

        /**
         * Set once per holder and reused across rebinds. Only onItemClick changes.
         */
        init {
            containerView.setOnClickListener {
                onItemClick?.invoke()
            }
        }

        fun setOnItemClickAction(action: () -> Unit) {
            onItemClick = action
        }

        fun bind(item: PaymentTemplatesAnswer) {

            // Sets and shows the name when present, and clears and hides it when bankName is null
            // so a recycled row does not keep the previous item's name.
            item.bankName?.let{
                itemView.findViewById<TextView>(R.id.bankName).text = it
                itemView.findViewById<TextView>(R.id.bankName).visibility = View.VISIBLE
            } ?: run {
                itemView.findViewById<TextView>(R.id.bankName).text = ""
                itemView.findViewById<TextView>(R.id.bankName).visibility = View.GONE
            }

            // Anything thrown while reading the logo or loading it is swallowed, so the label and
            // value below still get set.
            try {
                item.logo.url?.let{
                    itemView.findViewById<ImageView>(R.id.icon).loadCoil(it)
                }
            }catch (t: Throwable){}

            // Title and value come from the template's account field label and value.
            itemView.findViewById<TextView>(R.id.titleLable).text = item.fields.account.label
            itemView.findViewById<TextView>(R.id.titleValue).text = item.fields.account.value
        }

    }

}
