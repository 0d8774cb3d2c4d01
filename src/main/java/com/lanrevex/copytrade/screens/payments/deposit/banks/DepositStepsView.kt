/*
 * Shows a vertical list of deposit steps. The init block inflates a layout that holds
 * containerBody. setDepositSteps then rebuilds that container with one inflated row per step item.
 * initNotificationItem fills each row with HTML text, adds a click handler that opens the Telegram
 * bot when the item has a url, and sets an icon chosen by the row's position.
 */
package com.lanrevex.copytrade.screens.payments.deposit.banks

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.content.res.AppCompatResources
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.DepositStepItem
import com.lanrevex.copytrade.model.DepositSteps
import com.lanrevex.copytrade.utils.getTintedDrawableResColor
import com.lanrevex.copytrade.utils.openTelegramBot
import com.lanrevex.copytrade.utils.textHtml
import kotlinx.android.synthetic.main.item_deposit_step.view.*
import kotlinx.android.synthetic.main.layout_deposit_steps.view.*

class DepositStepsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        orientation = VERTICAL
        inflate(context, R.layout.layout_deposit_steps, this)
    }

    fun setDepositSteps(depositSteps: DepositSteps?) {
        // Clearing first makes repeated calls replace the rows instead of adding to them. A null
        // argument or null items leaves the container empty.
        containerBody.removeAllViews()
        depositSteps?.items?.forEachIndexed { index, item ->
            val notificationView = LayoutInflater.from(context).inflate(R.layout.item_deposit_step, containerBody, false)
            containerBody.addView(notificationView)
            initNotificationItem(notificationView, item, index)
            // Only the last row hides its divider. With three items, rows 0 and 1 keep their
            // dividers and row 2 loses it.
            if (index == depositSteps.items?.lastIndex) {
                notificationView.divider.visibility = View.GONE
            }
        }
    }

    private fun initNotificationItem(itemView: View, item: DepositStepItem, index: Int) {
        with(itemView) {
            // When url is set, the text is wrapped in an anchor: url "u" and text "Open" give <a
            // href="u">Open</a>. Otherwise the plain text is used.
            val text = "<a href=\"${item.url}\">${item.text}</a>".takeIf { item.url != null } ?: item.text
            this.text.textHtml(text)
            if (item.url != null) {
                // The click opens the Telegram bot rather than item.url. Rows without a url get no
                // listener.
                itemView.setOnClickListener { this@DepositStepsView.context?.openTelegramBot() }
            }
            iconView.setImageDrawable(getIcon(index))
        }
    }

    // Icons follow row position: the first three rows get a clock, the Telegram logo and a success
    // mark. Any later row gets null, so it shows no icon.
    private fun getIcon(index: Int) =
        when (index) {
            0 -> context?.getTintedDrawableResColor(R.drawable.ic_clock, R.color.gray_dark)
            1 -> AppCompatResources.getDrawable(context, R.drawable.ic_telegram_logo)
            2 -> context?.getTintedDrawableResColor(R.drawable.ic_success, R.color.gray_dark)
            else -> null
        }

}
