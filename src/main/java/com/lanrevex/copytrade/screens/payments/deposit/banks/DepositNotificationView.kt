/*
 * Shows a vertical list of deposit notifications, each with a type icon, HTML main text and an
 * optional expandable explanation, along with a header and a confirm button.
 * setDepositNotifications rebuilds the list from scratch, inflating one item per notification and
 * filling it through initNotificationItem, which subclasses can reuse. The confirm button forwards
 * clicks to a listener that can be set at any time.
 */
package com.lanrevex.copytrade.screens.payments.deposit.banks

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.DepositNotification
import com.lanrevex.copytrade.model.NotificationType
import com.lanrevex.copytrade.utils.drawableCompat
import com.lanrevex.copytrade.utils.getTintedDrawableResColor
import com.lanrevex.copytrade.utils.textHtml

import kotlinx.android.synthetic.main.item_deposit_notification.view.*
import kotlinx.android.synthetic.main.layout_deposit_notification.view.*

open class DepositNotificationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {
    init {
        orientation = VERTICAL
        inflate(context, R.layout.layout_deposit_notification, this)
        // The lambda reads listener at click time, so it works even though the property below is
        // initialised after this block and may be set later.
        gotItButton.setOnClickListener { listener?.invoke() }
    }

    private var listener: (() -> Unit)? = null

    fun setOnConfirmClickListener(listener: () -> Unit) {
        this.listener = listener
    }

    open fun setDepositNotifications(depositNotifications: List<DepositNotification>?) {
        containerBody.removeAllViews()
        // Items are ordered by NotificationType declaration order, and sortedBy is stable, so
        // notifications of the same type keep their input order. A null list just leaves the body
        // empty.
        depositNotifications?.sortedBy { it.type.ordinal }?.forEach {
            // attachToRoot is false, so the item gets containerBody's layout params and is added
            // only by the addView call below.
            val item = LayoutInflater.from(context).inflate(
                R.layout.item_deposit_notification, containerBody, false
            )
            initNotificationItem(item, it)
            containerBody.addView(item)
        }
    }

    protected fun initNotificationItem(view: View, notification: DepositNotification) {
        view.findViewById<ImageView>(R.id.iconView).setImageDrawable(getIconByType(notification.type))
        val mainText = view.findViewById<TextView>(R.id.mainText)
        mainText.textHtml(notification.mainText)

        // The know-why button is made visible only when additional text exists.
        notification.additionalText?.let {
            view.knowWhyButton.visibility = VISIBLE
            view.additionalTextView.textHtml(it)
        }

        // The button and the expanded text swap visibility: tapping the button reveals the text,
        // and tapping the text hides it again.
        view.knowWhyButton.setOnClickListener {
            view.knowWhyButton.visibility = GONE
            view.additionalTextLayout.visibility = VISIBLE
        }

        view.additionalTextLayout.setOnClickListener {
            view.knowWhyButton.visibility = VISIBLE
            view.additionalTextLayout.visibility = GONE
        }
    }

    fun setHeaderText(text: String) {
        depositNotificationHeaderText.text = text
    }

    private fun getIconByType(type: NotificationType): Drawable? {
        // Three types share ic_info and differ only by tint: gray_dark, orange and red.
        return when(type) {
            NotificationType.MAIN -> {
                context?.drawableCompat(R.drawable.ic_error)
            }
            NotificationType.INFORMATIONAL -> {
                context?.getTintedDrawableResColor(R.drawable.ic_info, R.color.gray_dark)
            }
            NotificationType.POSITIVE_INFO -> {
                context?.drawableCompat(R.drawable.ic_check_round_hollow)
            }
            NotificationType.IMPORTANT_INFORMATIONAL -> {
                context?.getTintedDrawableResColor(R.drawable.ic_info, R.color.orange)
            }
            NotificationType.SECONDARY -> {
                context?.getTintedDrawableResColor(R.drawable.ic_info, R.color.red)
            }
        }
    }
}
