/*
 * Shows the user's past shop orders as a list of expandable cards. When the view is created it
 * requests the order history from baseApi, showing the preloader while the request runs, and
 * passes the result to updateList. updateList either shows the empty placeholder or hands the
 * orders to the adapter. The adapter reads from the fragment's shared arrayList, which
 * updateProduct replaces in full before a complete redraw.
 */
package com.lanrevex.copytrade.screens.shop.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.shop.HistoryOrder
import com.lanrevex.copytrade.model.shop.Order
import com.lanrevex.copytrade.screens.shop.BaseShopFragment
import com.lanrevex.copytrade.screens.shop.MainShopFragment
import com.lanrevex.copytrade.utils.AnalyticsUtils
import com.lanrevex.copytrade.utils.addTextView
import kotlinx.android.synthetic.main.fragment_history_shop.*
import java.text.SimpleDateFormat

class HistoryShopFragment : BaseShopFragment() {

    override val layoutId = R.layout.fragment_history_shop

    /**
     * Backing list for the adapter; only updateProduct writes it, so it stays empty until a
     * non-empty response arrives.
     */
    private val arrayList: MutableList<Order> = mutableListOf()

    /**
     * Parses server timestamps with a numeric zone offset; onBindViewHolder reformats them as
     * day.month.year through toSimpleDateFormat.
     */
    private val fromSimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZ")
    private val toSimpleDateFormat = SimpleDateFormat("dd.MM.yyyy")

    /**
     * Copied to the root view's rotationY in onViewCreated, so it must be set before the view is
     * created, as newInstance does.
     */
    var rotateY = 0f

    companion object {
        fun newInstance(rotate: Float? = 0F): HistoryShopFragment {
            return HistoryShopFragment().apply {
                // A null rotation falls back to 0, leaving the view unrotated.
                this.rotateY = rotate ?: 0F
            }
        }
    }

    /**
     * Logs the content-view event only when the fragment becomes visible; becoming hidden sends
     * nothing.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if (isVisibleToUser) {
            AnalyticsUtils.trackCommonEvent("af_content_view", HashMap(hashMapOf(
                "af_content_type" to "shop_history_order"
            )))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.rotationY = rotateY

        rvOrderHistory.layoutManager = LinearLayoutManager(context)
        rvOrderHistory.adapter = OrderHistoryAdapter()

        btnHistoryGoToCatalog.setOnClickListener { (parentFragment as? MainShopFragment)?.goToCatalog() }

        // doOnSubscribe shows the preloader, and doOnTerminate hides it after either success or
        // error, so the spinner clears in both cases.
        baseApi.getHistoryProduct()
                .doOnTerminate { onVisiblePreloader(false) }
                .doOnSubscribe { onVisiblePreloader(true) }.subscribe(this::updateList, ::onError)
    }

    private fun updateList(historyOrder: HistoryOrder) {
        // An empty response only shows the placeholder; the adapter keeps whatever rows it held
        // before.
        if (historyOrder.orders.isEmpty()) {
            flShopOrderEmptyList.visibility = View.VISIBLE
        } else {
            flShopOrderEmptyList.visibility = View.GONE
            val adapter = rvOrderHistory.adapter
            if (adapter is OrderHistoryAdapter) {
                adapter.updateProduct(historyOrder)
            }
        }
    }

    inner class OrderHistoryAdapter : RecyclerView.Adapter<OrderHistoryAdapter.ViewHolder>() {
        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

            var btnShowInfo: ImageButton = itemView.findViewById(R.id.btnShowProductInfo)
            var status: TextView = itemView.findViewById(R.id.tvStatus)
            var tvOrderId: TextView = itemView.findViewById(R.id.tvOrderId)
            var tvDate: TextView = itemView.findViewById(R.id.tvProductDate)
            var trackingCode: TextView = itemView.findViewById(R.id.tvTrackingCode)
            var llHideArea: LinearLayout = itemView.findViewById(R.id.llProductsContainer)
            var root: ConstraintLayout = itemView.findViewById(R.id.historyProductRoot)
            var hide: Group = itemView.findViewById(R.id.groupHideArea)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_hisory_product, parent, false))
        }

        override fun getItemCount(): Int = arrayList.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val model = arrayList[position]

            // Holders are recycled, so the previous order's goods rows are cleared before this
            // order's goods are added.
            holder.llHideArea.removeAllViews()
            for (i in 0 until model.goods.size) {
                holder.llHideArea.addTextView (
                    myText = model.goods[i]
                )
            }

            // Expand or collapse the product list of the order
            holder.root.setOnClickListener {
                // The expanded state is read from the group's visibility itself; the arrow turns
                // to 270 when expanded and 90 when collapsed.
                if (holder.hide.visibility == View.GONE) {
                    holder.hide.visibility = View.VISIBLE
                    holder.btnShowInfo.rotation = 270F
                } else {
                    holder.hide.visibility = View.GONE
                    holder.btnShowInfo.rotation = 90F
                }
            }

            holder.status.text = model.status
            holder.tvOrderId.text = String.format(getString(R.string.order_title), model.id)
            // Only the first tracking code is shown; with none, the not-yet-available string is
            // used instead.
            val trackingCode = if (model.trackingCodes.isEmpty()) getString(R.string.not_yet_available) else model.trackingCodes[0].code

            // A date that doesn't match fromSimpleDateFormat's pattern makes parse throw a
            // ParseException during binding.
            holder.tvDate.text = toSimpleDateFormat.format(fromSimpleDateFormat.parse(model.date))
            holder.trackingCode.text = trackingCode
        }

        /**
         * Replaces the whole list and redraws every row, because notifyDataSetChanged does not
         * compare the old list with the new one.
         */
        fun updateProduct(listOrders: HistoryOrder) {
            arrayList.clear()
            arrayList.addAll(listOrders.orders)
            notifyDataSetChanged()
        }
    }
}
