/*
 * Shows a user's current and past copy subscriptions in one RecyclerView as a single flat list: a
 * header, the current masters, a second header, then the history entries. getItemViewType picks
 * each row's kind from its position and the sizes of both lists. onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder maps the position back into masters or history through
 * offset helpers. Both lists are swapped together by addMasterAndHistoryCollection, which rebinds
 * every row. Row taps are passed to the listener with the bound entry.
 */
package com.lanrevex.copytrade.screens.perfomance.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.HistoryMyMaster
import com.lanrevex.copytrade.model.MyMaster
import com.lanrevex.copytrade.model.SubscriptionState
import com.lanrevex.copytrade.screens.base.BaseFragment
import com.lanrevex.copytrade.utils.Utils
import com.lanrevex.copytrade.utils.dpToIntPx
import com.lanrevex.copytrade.utils.margins
import kotlin.math.abs

/**
 * The fragment supplies the context, strings and activity used while binding, and the listener
 * receives row taps.
 */
class MyMasterAdapter(
    var fragment: BaseFragment,
    var listener: MyMasterAdapterListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The three view-type codes must stay distinct, because onCreateViewHolder treats any code
     * that is neither header nor master as a history row.
     */
    private var typeHeader = 0
    private val typeItemMaster = 1
    private val typeItemHistory = 2
    /**
     * Both lists hold the references handed to addMasterAndHistoryCollection rather than copies of
     * them.
     */
    private var masters = ArrayList<MyMaster>()
    private var history = ArrayList<HistoryMyMaster>()

    /**
     * The view type comes from getItemViewType, so each layout matches the row kind that
     * onBindViewHolder later detects by holder class.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == typeHeader) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_inversting_header, parent, false)
            holder = ViewHolderHeader(view)
        } else if (viewType == typeItemMaster) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_my_master_item, parent, false)
            holder = MyMasterViewHolderItem(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_history_my_master_item, parent, false)
            holder = HistoryMyMasterViewHolderItem(view)
        }
        return holder
    }

    // Two extra rows for the "my copying" and "history" headers
    override fun getItemCount(): Int {
        return 2 + masters.size + history.size
    }

    /**
     * Row 0 is the first header, so position 1 maps to index 0; with 3 masters, positions 1 to 3
     * map to indices 0 to 2.
     */
    private fun getItemMaster(position: Int): MyMaster {
        return masters[position - 1]
    }

    /**
     * Skips both headers and all master rows; with 3 masters the second header is at 4, so
     * position 5 maps to 5 - 2 - 3 = 0.
     */
    private fun getItemHistory(position: Int): HistoryMyMaster {
        return history[position - 2 - masters.size]
    }

    /**
     * Dispatches on the holder's class, which onCreateViewHolder chose from the view type of this
     * same position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is MyMasterViewHolderItem -> {
                // Only ACTIVE and BK_PAUSED are styled here: active rows get the normal
                // background, a hidden paused label and a flush separator, and paused rows get the
                // paused background, the label and a separator inset by 2dp on each side.
                val state = getItemMaster(position).state
                if (state == SubscriptionState.ACTIVE.state) {
                    holder.item.background = ContextCompat.getDrawable(fragment.requireContext(), R.drawable.background_account_item)
                    holder.llLabelPaused.visibility = View.GONE
                    holder.flMasterSeparator.margins {
                        leftMargin = 0
                        rightMargin = 0
                    }
                } else if (state == SubscriptionState.BK_PAUSED.state) {
                    holder.item.background = ContextCompat.getDrawable(fragment.requireContext(), R.drawable.background_mymaster_item_paused)
                    holder.llLabelPaused.visibility = View.VISIBLE
                    holder.flMasterSeparator.margins {
                        leftMargin = dpToIntPx(2)
                        rightMargin = dpToIntPx(2)
                    }
                }
                holder.tvMasterNick.text = getItemMaster(position).nickname
                Utils.loadCircleImage(holder.ivMasterAva, getItemMaster(position).avatarUrl, fragment.rootActivity, true)

                // Zero counts as non-negative, so a zero profit keeps the view enabled.
                holder.tvProfit.isEnabled = getItemMaster(position).profit >= 0
                if (getItemMaster(position).profit >= 0) {
                    // The sign is taken out of the number and placed before the currency sign:
                    // with sign "$", 12.5 gives "$12.50" and -12.5 gives "- $12.50"; String.format
                    // uses the default locale, so the decimal separator can differ.
                    holder.tvProfit.text = String.format("%s%.2f", getItemMaster(position).currency.sign, abs(getItemMaster(position).profit))
                } else {
                    holder.tvProfit.text = String.format("- %s%.2f", getItemMaster(position).currency.sign, abs(getItemMaster(position).profit))
                }

                if (getItemMaster(position).floatProfit >= 0) {
                    holder.tvFloatingProfit.text = String.format("%s%.2f", getItemMaster(position).currency.sign, abs(getItemMaster(position).floatProfit))
                } else {
                    holder.tvFloatingProfit.text = String.format("- %s%.2f", getItemMaster(position).currency.sign, abs(getItemMaster(position).floatProfit))
                }

                if (getItemMaster(position).equity >= 0) {
                    holder.tvEquity.text = String.format("%s%.2f", getItemMaster(position).currency.sign, abs(getItemMaster(position).equity))
                } else {
                    holder.tvEquity.text = String.format("- %s%.2f", getItemMaster(position).currency.sign, abs(getItemMaster(position).equity))
                }

                // The doubled percent sign prints a literal "%": a gain of -3.5 gives "- 3.50 %".
                if (getItemMaster(position).gain >= 0) {
                    holder.tvGain.text = String.format("%.2f %%", abs(getItemMaster(position).gain))
                } else {
                    holder.tvGain.text = String.format("- %.2f %%", abs(getItemMaster(position).gain))
                }

                // Visibility is set in both branches because a recycled holder may still show the
                // badge from an earlier row.
                if (getItemMaster(position).hasTrialPeriod) {
                    holder.flTrial.visibility = View.VISIBLE
                } else {
                    holder.flTrial.visibility = View.GONE
                }

                // fragment.context is null once the fragment is detached, so the application
                // context is used instead.
                holder.tvMasterExpirience.text = getItemMaster(position).getMasterExpName(fragment.context ?: App.context)
                // When no experience image is returned, the icon is hidden, and it is shown again
                // for rows that have one.
                getItemMaster(position).getMasterExpImg()?.let {
                    holder.ivMasterExpirience.setImageDrawable(it)
                    holder.ivMasterExpirience.visibility = View.VISIBLE
                } ?: kotlin.run {
                    holder.ivMasterExpirience.visibility = View.GONE
                }

                // This selects the MyMaster overload of onClickDetails, using the position
                // captured when the row was bound.
                holder.item.setOnClickListener {
                    listener.onClickDetails(getItemMaster(position))
                }
            }
            is HistoryMyMasterViewHolderItem -> {
                // History rows use the same sign and percent formatting as master rows but have no
                // floating profit, equity, trial badge or paused styling.
                holder.tvMasterNick.text = getItemHistory(position).nickname
                Utils.loadCircleImage(holder.ivMasterAva, getItemHistory(position).avatarUrl, fragment.rootActivity, true)

                holder.tvProfit.isEnabled = getItemHistory(position).profit >= 0
                if (getItemHistory(position).profit >= 0) {
                    holder.tvProfit.text = String.format("%s%.2f", getItemHistory(position).currency.sign, abs(getItemHistory(position).profit))
                } else {
                    holder.tvProfit.text = String.format("- %s%.2f", getItemHistory(position).currency.sign, abs(getItemHistory(position).profit))
                }

                if (getItemHistory(position).gain >= 0) {
                    holder.tvGain.text = String.format("%.2f %%", abs(getItemHistory(position).gain))
                } else {
                    holder.tvGain.text = String.format("- %.2f %%", abs(getItemHistory(position).gain))
                }
                holder.tvMasterExpirience.text = getItemHistory(position).getMasterExpName(fragment.context ?: App.context)
                getItemHistory(position).getMasterExpImg()?.let {
                    holder.ivMasterExpirience.setImageDrawable(it)
                    holder.ivMasterExpirience.visibility = View.VISIBLE
                } ?: kotlin.run {
                    holder.ivMasterExpirience.visibility = View.GONE
                }
                holder.item.setOnClickListener {
                    listener.onClickDetails(getItemHistory(position))
                }
            }
            is ViewHolderHeader -> {
                // The other header sits at masters.size + 1: with 2 masters and 1 history entry,
                // row 0 reads "(2)" and row 3 reads "(1)" after the string.
                if (position == 0) {
                    holder.tvHeader.text = fragment.getString(R.string.myCopying) + " (${masters.size})"
                } else {
                    holder.tvHeader.text = fragment.getString(R.string.history) + " (${history.size})"
                }
            }
        }
    }

    // Layout: header, masters, header, history
    override fun getItemViewType(position: Int): Int {
        // With 2 masters, row 0 is a header, rows 1 and 2 are masters, row 3 is a header and row 4
        // onward is history; with no masters, rows 0 and 1 are both headers.
        return if (position == 0 || position == masters.size + 1) typeHeader else if (position < masters.size + 1) typeItemMaster else typeItemHistory
    }

    /**
     * Both headers stay in the list even when both lists are empty, since the item count is then
     * 2; notifyDataSetChanged also refreshes the counts shown in the headers.
     */
    fun addMasterAndHistoryCollection(listMaster: ArrayList<MyMaster>, listHistory: ArrayList<HistoryMyMaster>) {
        masters = listMaster
        history = listHistory
        notifyDataSetChanged()
    }

    /**
     * Looks up each child view once per inflated row, so these ids must exist in
     * fragment_my_master_item.
     */
    inner class MyMasterViewHolderItem(view: View) : RecyclerView.ViewHolder(view) {
        val item: ConstraintLayout = view.findViewById(R.id.master_item)
        val ivMasterAva: ImageView = view.findViewById(R.id.ivMasterAva)
        val tvMasterNick: TextView = view.findViewById(R.id.tvMasterNick)
        val tvProfit: TextView = view.findViewById(R.id.tvProfit)
        val tvFloatingProfit: TextView = view.findViewById(R.id.tvFloatingProfit)
        val tvEquity: TextView = view.findViewById(R.id.tvEquity)
        val tvGain: TextView = view.findViewById(R.id.tvGain)
        val flTrial: FrameLayout = view.findViewById(R.id.flTrial)
        val ivMasterExpirience: ImageView = view.findViewById(R.id.ivMasterExpirience)
        val tvMasterExpirience: TextView = view.findViewById(R.id.tvMasterExpirience)
        val llLabelPaused: LinearLayout = view.findViewById(R.id.llLabelPaused)
        val flMasterSeparator: FrameLayout = view.findViewById(R.id.flMasterSeparator)
    }

    /**
     * Holds only the views the history layout binds; the ids must exist in
     * fragment_history_my_master_item.
     */
    inner class HistoryMyMasterViewHolderItem(view: View) : RecyclerView.ViewHolder(view) {
        val item: ConstraintLayout = view.findViewById(R.id.master_item)
        val ivMasterAva: ImageView = view.findViewById(R.id.ivMasterAva)
        val tvMasterNick: TextView = view.findViewById(R.id.tvMasterNick)
        val tvProfit: TextView = view.findViewById(R.id.tvProfit)
        val tvGain: TextView = view.findViewById(R.id.tvGain)
        val ivMasterExpirience: ImageView = view.findViewById(R.id.ivMasterExpirience)
        val tvMasterExpirience: TextView = view.findViewById(R.id.tvMasterExpirience)
    }

    /**
     * Binds both headers, and its text is chosen by position rather than by holder.
     */
    inner class ViewHolderHeader(view: View) : RecyclerView.ViewHolder(view) {
        val tvHeader: TextView = view.findViewById(R.id.tvHeader)
    }

    /**
     * Kotlin picks the overload from the static type of the argument, so master rows and history
     * rows reach separate callbacks.
     */
    interface MyMasterAdapterListener {
        fun onClickDetails(master: MyMaster)
        fun onClickDetails(master: HistoryMyMaster)
    }
}
