/*
 * Lists the available history filters as RecyclerView rows, each with an icon, its value text and
 * a radio button. A tap on the row or on its radio button goes through the same row click
 * listener, which passes that row's filter to onFilterClick. The radio state comes from
 * selectedItem, matched by value, and it is redrawn only when rows are rebound.
 */
package com.lanrevex.copytrade.screens.internaltransfer.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.internal.InternalHistoryAvailableFilters
import com.lanrevex.copytrade.utils.drawableCompat
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_filter_category.view.*

class FilterAdapter(private val onFilterClick: (InternalHistoryAvailableFilters.Filter) -> Unit): RecyclerView.Adapter<FilterAdapter.FilterCategoryViewHolder>() {
    private var items : List<InternalHistoryAvailableFilters.Filter> = emptyList()
    // Setting this does not notify the adapter. Rows show the new choice only after setItems or
    // another notify call rebinds them.
    var selectedItem : InternalHistoryAvailableFilters.Filter? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterCategoryViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_filter_category, parent, false)
        return FilterCategoryViewHolder(view)
    }

    override fun getItemCount(): Int = items.count()

    override fun onBindViewHolder(holder: FilterCategoryViewHolder, position: Int) {
        holder.bind(items[position])
    }

    fun setItems(newItems: List<InternalHistoryAvailableFilters.Filter>) {
        items = newItems
        notifyDataSetChanged()
    }

    inner class FilterCategoryViewHolder(view: View): RecyclerView.ViewHolder(view), LayoutContainer {
        override val containerView: View
            get() = itemView

        init {
            itemView.setOnClickListener {
                val position = adapterPosition
                // adapterPosition is NO_POSITION while the row is being removed or its position is
                // pending, and indexing items with it would throw.
                if (position != RecyclerView.NO_POSITION) {
                    onFilterClick.invoke(items[position])
                }
            }
            containerView.radio_button_check.setOnClickListener {
                // Forwards to the row listener so both click targets share the position check and
                // the callback.
                itemView.callOnClick()
            }
        }

        fun bind(item: InternalHistoryAvailableFilters.Filter) {
            containerView.text_view_status.text = item.value
            containerView.image_view_status.setImageDrawable(containerView.image_view_status.context.drawableCompat(item.getIcon()))
            containerView.radio_button_check.isChecked = item.value == selectedItem?.value
        }
    }


}
