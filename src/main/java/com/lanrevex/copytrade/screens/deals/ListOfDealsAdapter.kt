/*
 * A RecyclerView adapter that shows a list of trade deals as rows that expand to reveal details.
 * Deals enter through addCollection and leave through clearCollection, and both refresh the whole
 * list. onBindViewHolder fills each row and sets up click handlers that report to the
 * DealsAdapterListener. Each row's expanded state lives in the tag of its item view ("opened" or
 * "closed"). Every bind resets that tag to collapsed, so a recycled row never keeps another deal's
 * expanded state.
 */
package com.lanrevex.copytrade.screens.deals

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.DealAnswer
import com.lanrevex.copytrade.model.DealType
import com.lanrevex.copytrade.screens.base.BaseFragment
import com.lanrevex.copytrade.utils.convertToCamelBalance
import com.lanrevex.copytrade.utils.getViewsByTag
import com.lanrevex.copytrade.utils.setVisibilityByTag
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone
import kotlin.math.abs

class ListOfDealsAdapter(var fragment: BaseFragment, val listener: DealsAdapterListener) :
    RecyclerView.Adapter<ListOfDealsAdapter.ViewHolder>() {

    /**
     * Backing list in display order, changed only by addCollection and clearCollection.
     */
    private var deals: ArrayList<DealAnswer> = arrayListOf()

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val item: FrameLayout = view.findViewById(R.id.deals_item)
        val type: TextView = view.findViewById(R.id.tvBuySell)
        val volume: TextView = view.findViewById(R.id.tvVolume)
        val profit: TextView = view.findViewById(R.id.tvProfit)
        val tvSymbol: TextView = view.findViewById(R.id.tvSymbol)
        val typeDeal: TextView = view.findViewById(R.id.tvTypeDeal)
        val ivDeal: ImageView = view.findViewById(R.id.ivTypeDeal)
        val btnShowInfo: ImageView = view.findViewById(R.id.btnShowInfo)
        val llAdditionalDetails: LinearLayout = view.findViewById(R.id.llAdditionalDetails)
        val tvMasterName: TextView = view.findViewById(R.id.tvMasterName)
        val tvOpenTime: TextView = view.findViewById(R.id.tvOpenTime)
        val tvCloseTime: TextView = view.findViewById(R.id.tvCloseTime)
        val openPrice: TextView = view.findViewById(R.id.tvOpenPrice)
        val closePrice: TextView = view.findViewById(R.id.tvClosePrice)
        val orderId : TextView = view.findViewById(R.id.tvOrderID)
        val commission : TextView = view.findViewById(R.id.tvCommission)
        val btnCloseDeal : MaterialButton = view.findViewById(R.id.btnCloseDeal)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.fragment_deals_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = deals.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvSymbol.text = deals[position].symbol
        // Uses the default locale with two decimals, so a volume of 1.5 shows as "1.50", or "1,50"
        // in some locales.
        holder.volume.text = String.format("%.2f", deals[position].volume)
        holder.openPrice.text = "${deals[position].openPrice}"
        holder.closePrice.text = "${deals[position].closePrice}"
        holder.profit.isEnabled = deals[position].isProfit
        // The sign comes from isProfit, not from profit: the absolute value is formatted and "-"
        // is prefixed only when isProfit is false, so both cases start with a space. The text size
        // is 20 scaled to system density, e.g. 40 px at scaledDensity 2.0.
        holder.profit.text = ("${if (deals[position].isProfit) "" else "-"} ${convertToCamelBalance(
            abs(
                deals[position].profit
            ),
            deals[position].currency.sign,
            sizeText = (20 * Resources.getSystem().displayMetrics.scaledDensity).toInt()
        )}")
        // Any type value other than BUY's is shown as sell, with the view disabled.
        if (deals[position].type == DealType.BUY.type) {
            holder.type.text = App.context.getString(R.string.buy)
            holder.type.isEnabled = true
        } else {
            holder.type.text = App.context.getString(R.string.sell)
            holder.type.isEnabled = false
        }
        holder.orderId.text = "#${deals[position].order}"
        // The minus goes before the currency sign, e.g. a commission of -1.5 with sign "$" shows
        // "-$1.5".
        if (deals[position].commission >= 0f)
            holder.commission.text = "${deals[position].currency.sign}${deals[position].commission}"
        else
            holder.commission.text = "-${deals[position].currency.sign}${abs(deals[position].commission)}"

        // The handler captures the bind-time position. An expanding click also sends the holder to
        // itemOpened, while a collapsing click only reports "close".
        holder.item.setOnClickListener {
            if (it.tag != "opened") {
                openHideField(holder, true, position)
                it.tag = "opened"
                listener.showHideInfo("open")
                listener.itemOpened(position, holder)
            } else {
                openHideField(holder, false)
                it.tag = "closed"
                listener.showHideInfo("close")
            }
        }

        if (holder.item.tag == "opened") {
            holder.llAdditionalDetails.visibility = View.GONE
        }

        // Forces the collapsed state on every bind; otherwise a recycled row that was expanded
        // would read "opened" and its first click would collapse instead of expand.
        holder.item.tag = "closed"

        holder.llAdditionalDetails.visibility = View.GONE

        // Timestamps are in seconds, hence the multiply by 1000L, and are shown in the EET zone
        // whatever the device zone is, with month names in the default locale.
        val calendar = Calendar.getInstance()
        val sdf = SimpleDateFormat("MMM dd, yyyy HH:mm")
        sdf.timeZone = TimeZone.getTimeZone("EET")
        calendar.timeInMillis = deals[position].openTime * 1000L
        holder.tvOpenTime.text = sdf.format(calendar.time)
        calendar.timeInMillis = deals[position].closeTime * 1000L
        holder.tvCloseTime.text = sdf.format(calendar.time)

        // A close price of exactly 0 marks the deal as open; child views tagged "open" or "close"
        // are then shown or hidden to match.
        if (deals[position].closePrice == 0.0f) {
            holder.typeDeal.text = fragment.getString(R.string.open)
            holder.ivDeal.isEnabled = true
            holder.item.getViewsByTag("close").forEach {
                it.visibility = View.GONE
            }
            holder.item.getViewsByTag("open").forEach {
                it.visibility = View.VISIBLE
            }
        } else {
            holder.typeDeal.text = fragment.getString(R.string.close)
            holder.ivDeal.isEnabled = false
            holder.item.getViewsByTag("close").forEach {
                it.visibility = View.VISIBLE
            }
            holder.item.getViewsByTag("open").forEach {
                it.visibility = View.GONE
            }
        }

        // Only deals flagged canBeClosed get a visible button, which hands the deal at this
        // position to onCloseTrade.
        if (deals[position].canBeClosed) {
            holder.btnCloseDeal.visibility = View.VISIBLE
            holder.btnCloseDeal.setOnClickListener{
                listener.onCloseTrade(deals[position])
            }
        } else holder.btnCloseDeal.visibility = View.GONE

        // With no master nickname, the tvMasterName-tagged view inside the details is hidden.
        if (deals[position].masterNickname != null) {
            holder.llAdditionalDetails.setVisibilityByTag("tvMasterName", View.VISIBLE)
            holder.tvMasterName.text = deals[position].masterNickname
        } else {
            holder.llAdditionalDetails.setVisibilityByTag("tvMasterName", View.GONE)
        }
    }

    /**
     * Turns the info arrow to 270 degrees when expanding and back to 90 when collapsing, and shows
     * or hides the details block to match.
     */
    private fun openHideField(holder: ViewHolder, status: Boolean, position: Int = 0) {
        holder.btnShowInfo.animate().rotation(if (status) 270f else 90f).start()
        holder.llAdditionalDetails.visibility = if (status) View.VISIBLE else View.GONE
    }

    /**
     * New deals are appended after existing ones, so the newest-first order holds only within each
     * added batch, not across batches.
     */
    fun addCollection(listDep: List<DealAnswer>) {
        // newest deals first
        deals.addAll(listDep.sortedBy { -it.openTime })
        notifyDataSetChanged()
    }

    fun clearCollection(){
        deals.clear()
        notifyDataSetChanged()
    }

    /**
     * showHideInfo receives the strings "open" or "close".
     */
    interface DealsAdapterListener {
        fun showHideInfo(status: String)
        fun itemOpened(position: Int, holder: ViewHolder)
        fun onCloseTrade(deal: DealAnswer)
    }
}
