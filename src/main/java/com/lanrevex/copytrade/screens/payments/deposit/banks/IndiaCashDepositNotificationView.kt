/*
 * Fills the deposit notification panel for the India cash method. Each call clears containerBody,
 * resets the header, then inflates one row per notification. The base class fills each row through
 * initNotificationItem, and this class adds an icon picked by the row's position and a show-cities
 * more text.
 */
package com.lanrevex.copytrade.screens.payments.deposit.banks

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.DepositNotification
import com.lanrevex.copytrade.utils.getTintedDrawableResColor

class IndiaCashDepositNotificationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : DepositNotificationView(context, attrs, defStyleAttr) {

    /**
     * Row positions with their own icon: index 0 gets a send icon and 3 a location icon, while any
     * index from 4 up falls back to the info icon.
     */
    companion object {
        private const val NOTIFICATION_TELEGRAM = 0
        private const val NOTIFICATION_CASH = 1
        private const val NOTIFICATION_TIME = 2
        private const val NOTIFICATION_CITIES = 3
    }

    override fun setDepositNotifications(depositNotifications: List<DepositNotification>?) {
        // Clearing first keeps repeated calls from stacking duplicate rows.
        findViewById<LinearLayout>(R.id.containerBody).removeAllViews()
        setHeaderText(context?.getString(R.string.important_to_know) ?: "")
        depositNotifications?.forEachIndexed { index, item ->
            val itemView = LayoutInflater.from(context).inflate(R.layout.item_deposit_notification, findViewById<LinearLayout>(R.id.containerBody), false)
            findViewById<LinearLayout>(R.id.containerBody).addView(itemView)
            initNotificationItem(itemView, item)
            itemView.findViewById<ImageView>(R.id.iconView).setImageDrawable(getIcon(index))
            itemView.findViewById<TextView>(R.id.moreText).text = context?.getString(R.string.deposit_india_cash_show_cities)
        }
    }

    private fun getIcon(index: Int): Drawable? {
        val color = R.color.gray_dark
        // Without a context no drawable can be tinted, so the icon is null.
        val context = context ?: return null
        return context.getTintedDrawableResColor(
            when (index) {
                NOTIFICATION_TELEGRAM -> R.drawable.zui_ic_send
                NOTIFICATION_CASH -> R.drawable.ic_ref_dollar
                NOTIFICATION_TIME -> R.drawable.ic_clock
                NOTIFICATION_CITIES -> R.drawable.ic_location
                else -> R.drawable.ic_info
            },
            color
        )
    }
}
