/*
 * Adapter for the country picker list: each row shows a country name and, when a URL is present,
 * its flag loaded through loadCoil. setFilter swaps in a new list and rebinds every row, and a tap
 * on a row's background reports that row's displayed name to the single registered listener.
 */
package com.lanrevex.copytrade.screens.verification

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.CountriesItem
import com.lanrevex.copytrade.utils.loadCoil

class CountryAdapter(var context: Activity, mArrayList: ArrayList<CountriesItem>?) :
    androidx.recyclerview.widget.RecyclerView.Adapter<CountryAdapter.ViewHolder>() {

    /**
     * Starts as the list passed in, not a copy; setFilter later replaces it with a fresh list.
     */
    private var mFilteredList = mArrayList!!
    private var listener: CountryAdapterListener? = null

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): CountryAdapter.ViewHolder {

        val view: View = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_search_countries, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: CountryAdapter.ViewHolder, position: Int) {

        viewHolder.tvNameCountry.text = mFilteredList[position]?.name
        mFilteredList[position]?.flagUrl?.let { viewHolder.ivFlag.loadCoil(it) }
    }

    override fun getItemCount(): Int {
        return mFilteredList.size
    }

    fun setFilter(countryModels: ArrayList<CountriesItem>) {
        // A new list is built from the given models, so later changes to the caller's list do not
        // reach the adapter.
        mFilteredList = ArrayList()
        mFilteredList.addAll(countryModels)
        notifyDataSetChanged()
    }

    interface CountryAdapterListener {
        fun onSelect(name: String)
    }

    fun addListener(listener: CountryAdapterListener) {
        this.listener = listener
    }

    inner class ViewHolder(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view), View.OnClickListener {

        val tvNameCountry: TextView = view.findViewById(R.id.nameCountry)
        val ivFlag: ImageView = view.findViewById(R.id.ivFlag)
        /**
         * The whole row background is the click target, so a tap anywhere on the row selects the
         * country.
         */
        val bg_item: FrameLayout = view.findViewById(R.id.bg_item)

        init {
            bg_item.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // Passes the row's text rather than its position, so selection survives filtering;
            // addListener must have been called before any row is clicked.
            listener!!.onSelect(tvNameCountry.text.toString())
        }
    }

}
