/*
 * Shows a sorted list of payment requests as expandable cards, each with an amount, a status and
 * optional detail rows. addCollection replaces the backing list newest first and rebinds every
 * card. onBindViewHolder fills the card's common fields and the detail rows from requestView. It
 * then branches on the request type to set the id prefix, the sign and colour of the amount, and
 * the icon. Tapping a card toggles its details through a view tag. Cancel actions call the
 * fragment's API and report back through PaymentHistoryListener, which also receives expand events
 * and taps on the details area.
 */
package com.lanrevex.copytrade.screens.payments.history

import android.annotation.SuppressLint
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.PaymentRequestsAnswer
import com.lanrevex.copytrade.model.PaymentRequestsType
import com.lanrevex.copytrade.screens.base.BaseFragment
import com.lanrevex.copytrade.screens.dialogs.DialogButton
import com.lanrevex.copytrade.screens.dialogs.MainDialog
import com.lanrevex.copytrade.utils.AppConstant
import com.lanrevex.copytrade.utils.convertToCamelBalance
import com.lanrevex.copytrade.utils.loadCoil
import com.lanrevex.copytrade.utils.openTelegramBot
import com.lanrevex.copytrade.utils.setVisibilityByTag
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/**
 * Holds the hosting fragment for strings, context, API calls and dialogs. Holds the listener that
 * receives expand, detail-tap and reload events.
 */
class TransactionHistoryAdapter(
    var fragment: BaseFragment,
    private var listener: PaymentHistoryListener
) : RecyclerView.Adapter<TransactionHistoryAdapter.ViewHolder>() {
    /**
     * Backing list read by every bind and by the view holder's click handler; only addCollection
     * changes it.
     */
    private var payments = arrayListOf<PaymentRequestsAnswer>()

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Every card uses the same layout whatever its type; the per-type differences are applied
        // at bind time.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.fragment_deposit_history_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = payments.size


    /**
     * Builds the amount text first, because the type branch further down prefixes a sign to
     * whatever text the amount step left in tvDepBalance.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // An accountNumber of 0 marks a wallet request, so the localized wallet label replaces the
        // number.
        if (payments[position].accountNumber == 0) {
            holder.tvAccNumber.text = fragment.getString(R.string.wallet)
        } else {
            holder.tvAccNumber.text = payments[position].accountNumber.toString()
        }

        // The item's tag records whether the card is expanded, so each tap flips between opening
        // and closing. The listener is told about an opening with the position captured when this
        // card was bound.
        holder.item.setOnClickListener { view ->
            if (view.tag != "opened") {
                openHideField(holder, true, position)
                view.tag = "opened"
                listener.itemOpened(position, holder)
            } else {
                openHideField(holder, false)
                view.tag = "closed"
            }
        }


        // A recycled holder may still be expanded from an earlier item, so its details are hidden
        // and the arrow is reset to the closed angle.
        if (holder.item.tag == "opened") {
            holder.flActivityInd.visibility = View.GONE
            holder.btnShowInfo.rotation = 90f
        }

        // Every freshly bound card starts closed, so the first tap always opens it.
        holder.item.tag = "closed"
        holder.flSeparator.alpha = 1f
        // localizedByStatus and logoByStatus are resource ids derived from the request's status,
        // so the text and icon follow the same status.
        holder.tvStatus.text = fragment.getString(payments[position].localizedByStatus)
        // BTC amounts pass 4 instead of 2 to convertToCamelBalance. The size argument is 17 scaled
        // by the system's scaledDensity; for example, 17 × 2.0 gives 34. A null amount leaves the
        // text null.
        when {
            payments[position].currency.uppercase() == "BTC" -> holder.tvDepBalance.text = payments[position].amount?.convertToCamelBalance(
                payments[position].currency,
                4,
                ((17 * Resources.getSystem().displayMetrics.scaledDensity).toInt())
            )
            else -> {
                holder.tvDepBalance.text = payments[position].amount?.convertToCamelBalance(
                    payments[position].currency,
                    2,
                    ((17 * Resources.getSystem().displayMetrics.scaledDensity).toInt())
                )

            }
        }
        // createdDate is in seconds; the extension below formats it, and a null date gives an
        // empty string.
        holder.tvDepDate.text =
            payments[position].createdDate.convertToDateForCardSingleLine().toString()
        holder.ivStatusIcon.setImageResource(payments[position].logoByStatus)

        // One Calendar and one formatter serve all three timestamps below, so each branch must set
        // timeInMillis before it formats.
        val calendar = Calendar.getInstance()

        // The pattern uses a 12-hour clock with an AM/PM marker, and the month name follows the
        // device's default locale. Times are shown in EET, not the device zone.
        val isoFormat = SimpleDateFormat("MMM dd, yyyy hh:mm aa")
        isoFormat.timeZone = TimeZone.getTimeZone("EET")

        // Every detail row is shown only when its field is non-null and hidden otherwise. A
        // recycled card therefore never keeps a row from a previous item. A null requestView hides
        // all rows and the cancel button.
        with(payments[position].requestView) {
            if (this?.createdDate != null) {
                // Timestamps arrive in seconds and Calendar needs milliseconds; for example,
                // 1,700,000,000 becomes 1,700,000,000,000.
                calendar.timeInMillis = this.createdDate!! * 1000
                holder.tvPayCreatedDate.text = isoFormat.format(calendar.time)
                holder.flActivityInd.setVisibilityByTag("tvPayCreatedDate", View.VISIBLE)

            } else {
                holder.flActivityInd.setVisibilityByTag("tvPayCreatedDate", View.GONE)

            }

            // paymentDate goes into tvCreatedDate, while createdDate above goes into
            // tvPayCreatedDate.
            if (this?.paymentDate != null) {
                holder.flActivityInd.setVisibilityByTag("tvCreatedDate", View.VISIBLE)
                calendar.timeInMillis = this.paymentDate!! * 1000
                holder.tvCreatedDate.text = isoFormat.format(calendar.time)
            } else {
                holder.flActivityInd.setVisibilityByTag("tvCreatedDate", View.GONE)

            }

            if (this?.responseDate != null) {
                holder.flActivityInd.setVisibilityByTag("tvPayProcessedDate", View.VISIBLE)

                calendar.timeInMillis = this.responseDate!! * 1000
                holder.tvPayProcessedDate.text = isoFormat.format(calendar.time)
            } else {
                holder.flActivityInd.setVisibilityByTag("tvPayProcessedDate", View.GONE)

            }

            if (this?.toBank != null) {
                holder.flActivityInd.setVisibilityByTag("tvPayBenBank", View.VISIBLE)
                holder.tvPayBenBank.text = this.toBank
            } else {
                holder.flActivityInd.setVisibilityByTag("tvPayBenBank", View.GONE)

            }

            if (this?.bankTransferType != null) {
                holder.flActivityInd.setVisibilityByTag("tvPayTransType", View.VISIBLE)
                holder.tvPayTransType.text = this.bankTransferType
            } else {
                holder.flActivityInd.setVisibilityByTag("tvPayTransType", View.GONE)

            }

            if (this?.fromBank != null) {
                holder.flActivityInd.setVisibilityByTag("tvPaySenderBank", View.VISIBLE)
                holder.tvPaySenderBank.text = this.fromBank
            } else {
                holder.flActivityInd.setVisibilityByTag("tvPaySenderBank", View.GONE)

            }

            if (this?.userFullName != null) {
                holder.flActivityInd.setVisibilityByTag("tvPaySenderName", View.VISIBLE)
                holder.tvPaySenderName.text = this.userFullName
            } else {
                holder.flActivityInd.setVisibilityByTag("tvPaySenderName", View.GONE)

            }

            if (this?.bankAccountNumber != null) {
                holder.flActivityInd.setVisibilityByTag("tvPayBancAccNumber", View.VISIBLE)
                holder.tvPayBancAccNumber.text = this.bankAccountNumber
            } else {
                holder.flActivityInd.setVisibilityByTag("tvPayBancAccNumber", View.GONE)

            }

            // The response is parsed as legacy-mode HTML, so markup from the server renders as
            // styled text rather than raw tags.
            if (this?.response != null) {
                holder.flActivityInd.setVisibilityByTag("tvPayResponse", View.VISIBLE)
                holder.tvPayResponse.text =
                    HtmlCompat.fromHtml(this.response!!, HtmlCompat.FROM_HTML_MODE_LEGACY)
            } else {
                holder.flActivityInd.setVisibilityByTag("tvPayResponse", View.GONE)

            }

            // Joins the amount and the currency with a space, for example "100.5 USD", without the
            // balance formatting used for the main amount.
            if (this?.creditedAmount != null) {
                holder.flActivityInd.setVisibilityByTag("tvCreditedAmount", View.VISIBLE)
                holder.tvCreditedAmount.text = "${this.creditedAmount} ${this.creditedAmountCurrency}"
            } else {
                holder.flActivityInd.setVisibilityByTag("tvCreditedAmount", View.GONE)

            }

            // canCancel must be exactly true; false and null both hide the button.
            if (this?.canCancel == true) {
                holder.btnCancel.visibility = View.VISIBLE
                holder.btnCancel.setOnClickListener {
                    // A type equal to the lowercased Deposit constant opens the deposit dialog;
                    // every other type uses the withdrawal path.
                    if (payments[position].type == AppConstant.PaymentType.Deposit.value.lowercase()) {
                        // The first button's action is empty. Only the OK button sends the cancel
                        // request with this card's requestId.
                        MainDialog(
                            fragment.requireContext().getString(R.string.title_cancel_popup_deposit),
                            fragment.requireContext().getString(R.string.body_cancel_popup_deposit),
                            null,
                            listOf(DialogButton(
                                fragment.requireContext().getString(R.string.cancel),
                                click = {

                                }), DialogButton(
                                fragment.requireContext().getString(R.string.ok),
                                click = {
                                    fragment.baseApi.cancelDepositRequest(payments[position].requestId)
                                        .subscribe({
                                            // The listener fetches fresh data. The detach and
                                            // attach that follow are committed immediately, which
                                            // rebuilds the fragment's view at once.
                                            listener.reloadData()

                                            fragment.fragmentManager?.beginTransaction()
                                                ?.detach(fragment)?.attach(fragment)?.commitNow()

                                        }, {
                                            // The fragment may have lost its context by the time
                                            // the request fails, so the toast falls back to the
                                            // application context.
                                            Toast.makeText(
                                                fragment.context ?: App.context,
                                                (fragment.context
                                                    ?: App.context).getString(R.string.error),
                                                Toast.LENGTH_SHORT
                                            ).show()

                                        })
                                })
                            )
                        ).show(fragment.requireFragmentManager(), "")

                    } else {
                        // Same dialog flow as the deposit branch, but OK calls
                        // cancelWithdrawRequest instead.
                        MainDialog(
                            fragment.requireContext()
                                .getString(R.string.title_cancel_popup_withdraw),
                            fragment.requireContext()
                                .getString(R.string.body_cancel_popup_deposit),
                            null,
                            listOf(
                                DialogButton(
                                    fragment.requireContext().getString(R.string.cancel),
                                    click = {

                                    }), DialogButton(
                                    fragment.requireContext().getString(R.string.ok),
                                    click = {
                                        fragment.baseApi
                                            .cancelWithdrawRequest(payments[position].requestId)
                                            .subscribe({
                                                // As after a deposit cancel, the data is reloaded;
                                                // fragmentManager is null once the fragment is
                                                // detached, which makes the rebuild a no-op.
                                                listener.reloadData()
                                                fragment.fragmentManager?.beginTransaction()
                                                    ?.detach(fragment)?.attach(fragment)
                                                    ?.commitNow()
                                            }, {
                                                Toast.makeText(
                                                    fragment.context ?: App.context,
                                                    (fragment.context
                                                        ?: App.context).getString(R.string.error),
                                                    Toast.LENGTH_SHORT
                                                ).show()
                                            })
                                    })
                            )
                        ).show(fragment.requireFragmentManager(), "")
                    }
                }
            } else {
                holder.btnCancel.visibility = View.GONE
            }
        }

        // Each type sets the id prefix, the title and the sign and colour of the amount. For
        // example, requestId 512 shows as "D512" for a deposit and "CT512" for a copy-trade type.
        // Incoming amounts are green with "+" and outgoing ones are red with "-".
        when (payments[position].type) {
            PaymentRequestsType.DEPOSIT.value -> {
                onBindViewHolderDepWith(holder, position)
                holder.tvRequestId.text = "D${payments[position].requestId}"
                holder.tvDepType.text = fragment.requireContext().getString(R.string.deposit)
                // Prepends the sign to the text set in the amount step, so a formatted "50.00 USD"
                // becomes "+ 50.00 USD".
                holder.tvDepBalance.text = "+ ${holder.tvDepBalance.text}"
                holder.tvDepBalance.setTextColor(
                    ContextCompat.getColor(
                        fragment.requireContext(),
                        R.color.green_default
                    )
                )
            }

            // Withdrawals share the payment-method row and icon logic with deposits.
            PaymentRequestsType.WITHDRAWAL.value -> {
                onBindViewHolderDepWith(holder, position)
                holder.tvRequestId.text = "W${payments[position].requestId}"
                holder.tvDepType.text = fragment.requireContext().getString(R.string.withdrawal)
                holder.tvDepBalance.text = "- ${holder.tvDepBalance.text}"
                holder.tvDepBalance.setTextColor(
                    ContextCompat.getColor(
                        fragment.requireContext(),
                        R.color.red
                    )
                )            }

            // All five copy-trade types share one icon and hide the payment-method row; they
            // differ only in title and sign.
            PaymentRequestsType.CT_SUBSCRIBE.value -> {
                onBindViewHolderCT(holder, position)
                holder.tvRequestId.text = "CT${payments[position].requestId}"
                holder.tvDepType.text =
                    fragment.requireContext().getString(R.string.investition_for_copytrade)
                holder.tvDepBalance.text = "- ${holder.tvDepBalance.text}"
                holder.tvDepBalance.setTextColor(
                    ContextCompat.getColor(
                        fragment.requireContext(),
                        R.color.red
                    )
                )            }

            PaymentRequestsType.CT_UNSUBSCRIBE.value -> {
                onBindViewHolderCT(holder, position)
                holder.tvRequestId.text = "CT${payments[position].requestId}"
                holder.tvDepType.text =
                    fragment.requireContext().getString(R.string.return_investment)
                holder.tvDepBalance.text = "+ ${holder.tvDepBalance.text}"
                holder.tvDepBalance.setTextColor(
                    ContextCompat.getColor(
                        fragment.requireContext(),
                        R.color.green_default
                    )
                )            }

            PaymentRequestsType.CT_COMMISSION_PAYOUT.value -> {
                onBindViewHolderCT(holder, position)
                holder.tvRequestId.text = "CT${payments[position].requestId}"
                holder.tvDepType.text =
                    fragment.requireContext().getString(R.string.comission_for_copytrade)
                holder.tvDepBalance.text = "+ ${holder.tvDepBalance.text}"
                holder.tvDepBalance.setTextColor(
                    ContextCompat.getColor(
                        fragment.requireContext(),
                        R.color.green_default
                    )
                )            }

            PaymentRequestsType.CT_ADD_INVESTMENT.value -> {
                onBindViewHolderCT(holder, position)
                holder.tvRequestId.text = "CT${payments[position].requestId}"
                holder.tvDepType.text =
                    fragment.requireContext().getString(R.string.adding_investment)
                holder.tvDepBalance.text = "- ${holder.tvDepBalance.text}"
                holder.tvDepBalance.setTextColor(
                    ContextCompat.getColor(
                        fragment.requireContext(),
                        R.color.red
                    )
                )            }

            PaymentRequestsType.CT_REDUCE_INVESTMENT.value -> {
                onBindViewHolderCT(holder, position)
                holder.tvRequestId.text = "CT${payments[position].requestId}"
                holder.tvDepType.text =
                    fragment.requireContext().getString(R.string.reduce_invesment_empty_title)
                holder.tvDepBalance.text = "+ ${holder.tvDepBalance.text}"
                holder.tvDepBalance.setTextColor(
                    ContextCompat.getColor(
                        fragment.requireContext(),
                        R.color.green_default
                    )
                )            }
        }

        // The Telegram button appears only for requests flagged isIndiaCash. Its click opens the
        // bot from the button's own context.
        holder.btnTelegram.visibility = if(payments[position].isIndiaCash) View.VISIBLE else View.GONE
        holder.btnTelegram.setOnClickListener {
            it.context.openTelegramBot()
        }

    }
    
    /**
     * Marks the card as copy-trade: it shows the copy-trade label, sets the fixed icon and hides
     * the payment-method row.
     */
    fun onBindViewHolderCT(holder: ViewHolder, position: Int) {
        holder.tvCopyTrade.visibility = View.VISIBLE
        holder.ivDepIcon.setImageResource(R.drawable.ic_copytrade)
        holder.flActivityInd.setVisibilityByTag("tvPayMethod", View.GONE)

    }

    /**
     * Sets up deposit and withdrawal cards: it hides the copy-trade label and shows the payment
     * method by name.
     */
    fun onBindViewHolderDepWith(holder: ViewHolder, position: Int) {
        holder.tvCopyTrade.visibility = View.GONE

        holder.flActivityInd.setVisibilityByTag("tvPayMethod", View.VISIBLE)

        // Either link being null leaves the method text null.
        holder.tvPayMethod.text = payments[position].requestView?.paymentMethod?.paysystemName
        // A null logo falls back to the bundled deposit icon; otherwise the image is loaded from
        // paysystemLogo with Coil. Any exception is only printed, which leaves whatever icon the
        // holder already had.
        try {
            if (payments[position].paysystemLogo == null) {
                holder.ivDepIcon.setImageResource(R.drawable.ic_deposit)
            } else {
                payments[position].paysystemLogo?.let { holder.ivDepIcon.loadCoil(it) }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    // Formats a Unix timestamp in seconds as an EET date; null gives an empty string
    fun Long?.convertToDateForCardSingleLine(): String {
        this ?: return ""
        // The pattern gives the day, the full month name, the year and a 24-hour time. The month
        // name follows the device's default locale.
        val format = SimpleDateFormat("dd MMMM yyyy, HH:mm")
        format.timeZone = TimeZone.getTimeZone("EET")
        // Converts seconds to milliseconds before building the Date.
        return format.format(Date(this * 1000)).toString()
    }

    /**
     * Looks up every view once when the holder is created. The !! makes creation throw at once if
     * the layout lacks any of these ids.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        val tvDepType = itemView.findViewById<TextView>(R.id.tvDepType)!!
        val ivDepIcon = itemView.findViewById<ImageView>(R.id.ivDepIcon)!!
        val tvRequestId = itemView.findViewById<TextView>(R.id.tvRequestId)!!
        val tvAccNumber = itemView.findViewById<TextView>(R.id.tvAccNumber)!!

        val tvStatus = itemView.findViewById<TextView>(R.id.tvStatus)!!
        val tvDepBalance = itemView.findViewById<TextView>(R.id.tvDepBalance)!!
        val item = itemView.findViewById<FrameLayout>(R.id.deposit_item)!!
        val btnShowInfo = itemView.findViewById<ImageView>(R.id.btnShowInfo)!!
        val flActivityInd = itemView.findViewById<LinearLayout>(R.id.llActivityInd)!!
        var height = 0
        val tvDepDate = itemView.findViewById<TextView>(R.id.tvDepDate)!!
        val tvPayBenBank = itemView.findViewById<TextView>(R.id.tvPayBenBank)!!
        val tvPayTransType = itemView.findViewById<TextView>(R.id.tvPayTransType)!!
        val tvPayMethod = itemView.findViewById<TextView>(R.id.tvPayMethod)!!
        val tvPaySenderBank = itemView.findViewById<TextView>(R.id.tvPaySenderBank)!!
        val tvPaySenderName = itemView.findViewById<TextView>(R.id.tvPaySenderName)!!
        val tvPayBancAccNumber = itemView.findViewById<TextView>(R.id.tvPayBancAccNumber)!!
        val tvPayCreatedDate = itemView.findViewById<TextView>(R.id.tvPayCreatedDate)!!
        val tvPayProcessedDate = itemView.findViewById<TextView>(R.id.tvPayProcessedDate)!!
        val tvPayResponse = itemView.findViewById<TextView>(R.id.tvPayResponse)!!
        val tvCreatedDate = itemView.findViewById<TextView>(R.id.tvCreatedDate)!!
        val tvCreditedAmount = itemView.findViewById<TextView>(R.id.tvCreditedAmount)!!
        val btnCancel = itemView.findViewById<MaterialButton>(R.id.btnDepCancel)!!
        val ivStatusIcon = itemView.findViewById<ImageView>(R.id.ivStatusIcon)!!
        val flSeparator = itemView.findViewById<FrameLayout>(R.id.flSeparator)!!
        val tvCopyTrade = itemView.findViewById<TextView>(R.id.tvCopyTrade)!!
        val btnTelegram = itemView.findViewById<MaterialButton>(R.id.btnTelegram)!!

        init {
            // A tap on the expanded details opens the request's details screen.
            flActivityInd.setOnClickListener(this)
        }

        /**
         * Reads adapterPosition at tap time, not at bind time, so the payment passed out matches
         * the card's current place in the list.
         */
        override fun onClick(v: View) {
            listener.onItemPaymentClick(payments[adapterPosition])
        }

    }

    /**
     * Animates the arrow to 270 degrees when opening and to 90 when closing. The details and the
     * separator are shown or hidden together.
     */
    private fun openHideField(holder: ViewHolder, isOpen: Boolean, position: Int = 0) {
        holder.btnShowInfo.animate().rotation(if (isOpen) 270f else 90f).start()
        // The also blocks set the separator's visibility as a side effect while choosing the value
        // for the details area.
        holder.flActivityInd.visibility = if (isOpen) View.VISIBLE.also { holder.flSeparator.visibility = View.VISIBLE  } else View.GONE.also { holder.flSeparator.visibility = View.GONE  }

    }

    /**
     * Replaces the whole list rather than appending to it. Every element must have a non-null
     * createdDate, or the sort throws.
     */
    fun addCollection(listDep: List<PaymentRequestsAnswer>) {
        payments.clear()
        // Newest first
        payments.addAll(listDep.sortedBy { -it.createdDate!! })
        // Rebinds every card, and each rebound card starts collapsed.
        notifyDataSetChanged()
    }

    /**
     * Callbacks the hosting screen implements; the adapter never holds payment data outside its
     * own list.
     */
    interface PaymentHistoryListener {
        /**
         * Called after a card expands, with its bound position and holder.
         */
        fun itemOpened(position: Int, holder: ViewHolder)
        /**
         * Called when the expanded details area of a card is tapped.
         */
        fun onItemPaymentClick(payment: PaymentRequestsAnswer)
        /**
         * Called after a successful cancel, before the fragment's view is rebuilt.
         */
        fun reloadData()
    }


}
