/*
 * Feeds a RecyclerView a list that starts with bonus offer cards and continues with master cards.
 * Each master card shows the master's nickname, experience, gain, commission, copier count and
 * change, a profit/loss bar and a risk score. addCollection fills the list and, on page 1, copies
 * the offers from the fragment's dataManager and sets bonusOffset to their count. getItemCount and
 * getItemViewType use that offset to split positions, and binding and clicks subtract it to find
 * the master index. A tap on a master goes to the listener, while a tap on an offer opens sign-up
 * or the terms screen through the host fragment.
 */
package com.lanrevex.copytrade.screens.master.adapter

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
import com.lanrevex.copytrade.model.CommissionType
import com.lanrevex.copytrade.model.Master
import com.lanrevex.copytrade.model.OfferAnswer
import com.lanrevex.copytrade.screens.base.BaseFragment
import com.lanrevex.copytrade.screens.terms.TermAndConditions
import com.lanrevex.copytrade.utils.AppConstant
import com.lanrevex.copytrade.utils.Utils
import com.lanrevex.copytrade.utils.dpToIntPx
import com.lanrevex.copytrade.utils.margins

/**
 * The fragment supplies the context, strings, dataManager and navigation used while binding and on
 * clicks, and the listener receives master taps.
 */
class AllMasterAdapter(var fragment: BaseFragment, var listener: AllMasterListAdapterListener): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Masters in display order, where index 0 sits at adapter position bonusOffset.
     * clearCollection replaces the list and addCollection grows it.
     */
    private var masters: ArrayList<Master> = ArrayList()
    /**
     * Offer cards shown at positions 0 until bonusOffset. The list is replaced only on page 1
     * loads, and only when dataManager holds offers.
     */
    private var avalibleOffers = ArrayList<OfferAnswer>()
    /**
     * Period tag read during binding: "ALL" hides the copier-change badge and any other value
     * shows it, so a change only affects rows bound afterwards.
     */
    var sortByTagPeriod: String = "2W"
    // Bonus offers occupy the first positions, masters follow them
    private var bonusOffset = 0
    /**
     * Holds the views of one master card, and the whole card is its only click target.
     */
    inner class MasterViewHolder(view: View): RecyclerView.ViewHolder(view), View.OnClickListener {
        val item: ConstraintLayout = view.findViewById(R.id.master_item)
        val ivMasterAva: ImageView = view.findViewById(R.id.ivMasterAva)
        val tvMasterNick: TextView = view.findViewById(R.id.tvMasterNick)
        val tvMasterGain: TextView = view.findViewById(R.id.tvMasterGain)
        val tvMasterCommission: TextView = view.findViewById(R.id.tvMasterCommission)
        val tvMasterCopiers: TextView = view.findViewById(R.id.tvMasterCopiers)
        val labelCopying: LinearLayout = view.findViewById(R.id.llLabelCopying)

        val ivMasterExpirience: ImageView = view.findViewById(R.id.ivMasterExpirience)
        val tvMasterExpirience: TextView = view.findViewById(R.id.tvMasterExpirience)

        val tvProfit: TextView = view.findViewById(R.id.tvProfit)
        val tvLoss: TextView = view.findViewById(R.id.tvLoss)

        val tvChangeCopier: TextView = view.findViewById(R.id.tvChangeCopier)
        val flChangeCopier: FrameLayout = view.findViewById(R.id.flChangeCopier)

        val flProfit: FrameLayout = view.findViewById(R.id.flProfit)
        val flLoss: FrameLayout = view.findViewById(R.id.flLoss)
        val flZerro: FrameLayout = view.findViewById(R.id.flZerro)

        val tvRiskScore: TextView = view.findViewById(R.id.tvRiskScore)
        val flMasterSeparator: FrameLayout = view.findViewById(R.id.flMasterSeparator)


        init {
            item.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            when(v?.id) {
                R.id.master_item -> {
                    // Converts the adapter position to a master index. A negative result, such as
                    // a position before bonusOffset, navigates to the copier area instead of
                    // indexing the list.
                    if ((adapterPosition-bonusOffset) >= 0)
                        listener.onClickDetails(masters[adapterPosition-bonusOffset])
                    else
                        fragment.rootActivity.onNavigateAction(R.id.menu_copier_area)
                }
            }
        }
    }

    /**
     * Holds the title and text of one offer card and makes the whole card clickable.
     */
    inner class BonusViewHolder(view: View): RecyclerView.ViewHolder(view), View.OnClickListener {
        val item: ConstraintLayout = view.findViewById(R.id.bonus_item)
        val tvTitleBonus: TextView = view.findViewById(R.id.tvTitleBonus)
        val tvTextBonus: TextView = view.findViewById(R.id.tvTextBonus)

        init {
            item.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // A user without a profile is sent to sign-up. A signed-in user gets the terms page
            // attached as an inner fragment, its URL built by inserting WEBVIEW_URL into the
            // TERMS_URL pattern.
            if (fragment.dataManager.userProfile == null) {
                fragment.rootActivity.onNavigateAction(R.id.menu_sign_up)
            } else {
                fragment.onAttachInnerFragment(
                        TermAndConditions().apply {
                            addArguments(
                                    String.format(AppConstant.TERMS_URL, AppConstant.WEBVIEW_URL)
                            )
                        },
                        "terms_condition"
                )
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            TYPE_BONUS -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.fragment_all_master_bonus_item, parent, false)
                return BonusViewHolder(view)
            }
            TYPE_MASTER -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.fragment_all_master_item, parent, false)
                return MasterViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.fragment_all_master_bonus_item, parent, false)
                return BonusViewHolder(view)
            }
        }
    }

    /**
     * Indexes masters directly without subtracting bonusOffset, so pos is a master index rather
     * than an adapter position; an index at or past the end gives null.
     */
    fun getMasterByPos(pos: Int): Master?{
        if (masters.size>pos) return masters[pos]
        else return null
    }

    /**
     * Example: 2 offers and 10 masters give 12 rows.
     */
    override fun getItemCount(): Int {
        return masters.size + bonusOffset
    }

    /**
     * With bonusOffset 2, positions 0 and 1 are bonus cards and position 2 is the first master.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position < bonusOffset) {
            TYPE_BONUS
        } else {
            TYPE_MASTER
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(getItemViewType(position)) {
            TYPE_BONUS -> {
                holder as BonusViewHolder

                // No offset is needed because bonus rows come first, and position is below
                // bonusOffset, which equals avalibleOffers.size after a page 1 load.
                val avalibleOffer = avalibleOffers[position]
                holder.tvTitleBonus.text = avalibleOffer.title
                holder.tvTextBonus.text = avalibleOffer.description
            }
            TYPE_MASTER -> {
                holder as MasterViewHolder
                val posMaster = position - bonusOffset
                // Both branches set the background, label and separator margins because a recycled
                // holder keeps whatever the previous master set.
                if (masters[posMaster].myMaster) {
                    holder.item.background = ContextCompat.getDrawable(fragment.requireContext(), R.drawable.background_mymaster_item_copying)
                    holder.labelCopying.visibility = View.VISIBLE
                    holder.flMasterSeparator.margins {
                        leftMargin = dpToIntPx(2)
                        rightMargin = dpToIntPx(2)
                    }
                } else {
                    holder.item.background = ContextCompat.getDrawable(fragment.requireContext(), R.drawable.background_account_item)
                    holder.labelCopying.visibility = View.GONE
                    holder.flMasterSeparator.margins {
                        leftMargin = 0
                        rightMargin = 0
                    }
                }

                holder.tvMasterNick.text = masters[posMaster].nickname
                holder.tvMasterExpirience.text = masters[posMaster].getMasterExpName(fragment.context?: App.context)

                Utils.loadCircleImage(holder.ivMasterAva, masters[posMaster].avatarUrl, fragment.rootActivity, true)

                // With an experience image, the image is shown and the text turns gray; without
                // one, the image is hidden and the text uses loh_color.
                masters[posMaster].getMasterExpImg()?.apply {
                    holder.ivMasterExpirience.setImageDrawable(this)
                    holder.ivMasterExpirience.visibility = View.VISIBLE
                    holder.tvMasterExpirience.setTextColor(ContextCompat.getColor(fragment.requireContext(), R.color.text_light_gray))
                }?: run {
                    holder.ivMasterExpirience.visibility = View.GONE
                    holder.tvMasterExpirience.setTextColor(ContextCompat.getColor(fragment.requireContext(), R.color.loh_color))
                }

                // Formats two decimals, so a gain of 12.345 shows as 12.35%. A negative gain
                // disables the view, so its disabled-state styling applies.
                holder.tvMasterGain.text = String.format("%.2f", masters[posMaster].gain) +"%"
                holder.tvMasterGain.isEnabled = masters[posMaster].gain >= 0

                holder.tvMasterCopiers.text = masters[posMaster].countCopiers.toString()

                // A trial period overrides the commission and shows the free string in green.
                // Otherwise a per-lot commission shows as whole dollars per lot, so 7.9 becomes
                // $7/lot because toInt truncates, and a revenue share shows as a whole percent;
                // any other type leaves the text from an earlier binding.
                if (masters[posMaster].isTrialPeriodEnabled) {
                    holder.tvMasterCommission.text = fragment.getString(R.string.free)
                    holder.tvMasterCommission.setTextColor(ContextCompat.getColor(App.context, R.color.green_default))
                } else {
                    when(masters[posMaster].commissionType) {
                        CommissionType.PERLOT.commissionType -> {
                            holder.tvMasterCommission.text = "\$" + masters[posMaster].commissionFixedPerLot.toInt() + "/" + fragment.getString(R.string.lot)
                        }
                        CommissionType.REVSHARE.commissionType -> {
                            holder.tvMasterCommission.text = masters[posMaster].commissionRevshare.toInt().toString()+"%"
                        }
                    }
                    holder.tvMasterCommission.setTextColor(ContextCompat.getColor(App.context, R.color.text_color_black))
                }


                holder.tvProfit.text =
                    String.format(
                        "$ %.2f",
                        masters[posMaster].profit
                    )
                holder.tvLoss.text =
                    String.format(
                        "$ %.2f",
                        masters[posMaster].loss
                    )

                // Profit and loss split a weighted row. For example, profit 30 and loss 10 sum to
                // 40, giving weights 0.75 and 0.25. A sum of exactly zero gives all the weight to
                // flZerro and avoids dividing by zero.
                val allProfitAndLoss = masters[posMaster].profit + masters[posMaster].loss

                if (allProfitAndLoss == 0.0f) {
                    holder.flZerro.layoutParams = (holder.flZerro.layoutParams as LinearLayout.LayoutParams).apply { weight = 1f }
                    holder.flProfit.layoutParams = (holder.flProfit.layoutParams as LinearLayout.LayoutParams).apply { weight = 0f }
                    holder.flLoss.layoutParams = (holder.flLoss.layoutParams as LinearLayout.LayoutParams).apply { weight = 0f }

                } else {
                    holder.flZerro.layoutParams = (holder.flZerro.layoutParams as LinearLayout.LayoutParams).apply { weight = 0f }
                    holder.flProfit.layoutParams = (holder.flProfit.layoutParams as LinearLayout.LayoutParams).apply { weight = masters[posMaster].profit/allProfitAndLoss }
                    holder.flLoss.layoutParams = (holder.flLoss.layoutParams as LinearLayout.LayoutParams).apply { weight = masters[posMaster].loss/allProfitAndLoss }
                }

                if (sortByTagPeriod == "ALL") {
                    holder.flChangeCopier.visibility = View.GONE
                } else {
                    holder.flChangeCopier.visibility = View.VISIBLE
                    // Zero counts as growth, so 0 shows as +0 in green, while -2 shows as -2 in
                    // red.
                    if (masters[posMaster].copiersDelta >= 0) {
                        holder.tvChangeCopier.setTextColor(ContextCompat.getColor(App.context, R.color.green_default))
                        holder.tvChangeCopier.text = "+"+masters[posMaster].copiersDelta
                    } else {
                        holder.tvChangeCopier.setTextColor(ContextCompat.getColor(App.context, R.color.red))
                        holder.tvChangeCopier.text = masters[posMaster].copiersDelta.toString()
                    }
                }

                // The %d pattern needs riskScore to be an integral value.
                holder.tvRiskScore.text =  String.format("%d risk", masters[posMaster].riskScore)

                // When there is no risk-score drawable, the view is hidden.
                masters[posMaster].getMasterRiskScoreDraw()?.apply {
                    holder.tvRiskScore.background = this
                    holder.tvRiskScore.visibility = View.VISIBLE
                }?: run {
                    holder.tvRiskScore.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Merges one page of masters. On page 1 the offers are reloaded before the masters are added,
     * so bonusOffset is already correct when rows are recounted. A direction of -1 prepends the
     * page and reports only the inserted range, while null or any other direction appends and
     * redraws everything. For example, with 2 offers, prepending 5 masters inserts adapter
     * positions 2 through 6.
     */
    fun addCollection(listAcc: ArrayList<Master>, direction: Int?  = null, page: Int) {

        if (page == 1) {
            fragment.dataManager.avalibleOffers?.apply {
                avalibleOffers = ArrayList(this)
            }
            // Set from the adapter's own list, so when dataManager has no offers, the earlier
            // offers and their count stay.
            bonusOffset = avalibleOffers.size
        }

        if ((direction == null) || (direction != -1)) {
            masters.addAll(listAcc)
            notifyDataSetChanged()
        } else {
            masters.addAll(0, listAcc)
            // The new masters start after the bonus rows.
            notifyItemRangeInserted(bonusOffset, listAcc.size)
        }
    }

    /**
     * Empties only the masters; offers and bonusOffset stay, so the bonus rows remain.
     */
    fun clearCollection() {
        masters  = ArrayList()
        notifyDataSetChanged()
    }

    /**
     * Implemented by the host to receive the master chosen from a card tap.
     */
    interface AllMasterListAdapterListener {
        fun onClickDetails(master: Master)
        fun reloadByError()
    }

    companion object {
        /**
         * View type ids returned by getItemViewType and matched in onCreateViewHolder and
         * onBindViewHolder.
         */
        const val TYPE_BONUS = 0
        const val TYPE_MASTER = 1
    }
}
