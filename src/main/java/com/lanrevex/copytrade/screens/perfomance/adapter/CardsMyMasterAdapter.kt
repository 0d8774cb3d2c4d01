/*
 * Shows one ViewPager card for each MyMaster in the list, with nickname, round avatar and equity
 * to two decimals. Each page view built in instantiateItem is stored under its masterId, so
 * callers can reach a live card through getView until destroyItem drops it. updateAllItem refills
 * the list in place and notifies the pager. Because getItemPosition always answers POSITION_NONE,
 * that refill rebuilds every page from the new contents.
 */
package com.lanrevex.copytrade.screens.perfomance.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.PagerAdapter

import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.MyMaster
import com.lanrevex.copytrade.screens.base.BaseFragment
import com.lanrevex.copytrade.utils.Utils

class CardsMyMasterAdapter(
    val sp: FragmentManager,
    private val masterList: ArrayList<MyMaster>,
    private val fragment: BaseFragment
) : PagerAdapter() {

    /**
     * Holds only pages that are instantiated right now, keyed by masterId rather than position;
     * two masters sharing an id would overwrite each other's entry.
     */
    private val views = HashMap<Int, View>()

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val v = LayoutInflater.from(container.context)
            .inflate(R.layout.item_master_card_viewpager, container, false)
        container.addView(v)
        v.findViewById<TextView>(R.id.tvMasterNick).text = getItem(position).nickname
        val img = v.findViewById<ImageView>(R.id.ivMasterAva)
        Utils.loadCircleImage(img,getItem(position).avatarUrl,fragment.rootActivity,true)
        // Example: equity 1234.5 becomes "$1234.50". The decimal separator follows the default
        // locale.
        v.findViewById<TextView>(R.id.tvEquity).text = String.format("$%.2f", getItem(position).equity)
        // Stored after the view is filled, so getView never hands out a half-built card.
        views[getItem(position).masterId] = v
        return v
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateAllItem(masters: ArrayList<MyMaster>){
        // Clears and refills the same list the constructor received, so a caller holding that list
        // sees the new contents too.
        masterList.clear()
        masterList.addAll(masters)
        notifyDataSetChanged()
    }


    /**
     * Drops the entry holding this page view, so it works after updateAllItem changes the list.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
        views.values.remove(obj)
    }

    fun getItem(position: Int): MyMaster = masterList[position]

    /**
     * The argument is matched against masterId keys; returns null when that master's page is not
     * instantiated.
     */
    fun getView(accountNumber:Int): View? {
        return views[accountNumber]
    }

    /**
     * The objects passed in are page views, not MyMaster items, so every page is reported as
     * gone and rebuilt from the current list.
     */
    override fun getItemPosition(obj: Any): Int {
        return  PagerAdapter.POSITION_NONE
    }

    override fun getCount(): Int {
        return masterList.size
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // The page view itself is the key object returned by instantiateItem, so plain equality
        // identifies it.
        return view == obj
    }
}
