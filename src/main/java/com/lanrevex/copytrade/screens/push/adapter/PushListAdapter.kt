/*
 * Feeds a RecyclerView with push messages, showing each one's subject, body, local send time and,
 * when its redirect target is recognised, a button. Rows are read from pushList in reverse order,
 * so the last stored item is drawn at the top. The button caption comes from
 * getBtnTxtByStartScreenDeepLink, and a click hands the same redirect string to
 * listener.closeActivity. refresh swaps the whole list and redraws every row.
 */
package com.lanrevex.copytrade.screens.push.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.PushData
import com.lanrevex.copytrade.screens.push.PushAdapterListener

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class PushListAdapter(
    var listener: PushAdapterListener,
    var pushList: ArrayList<PushData>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Only one row type exists, so viewType is ignored and every holder is a ViewHolderPush.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val pushLayout =
            LayoutInflater.from(parent.context).inflate(R.layout.activity_push_item, parent, false)
        return ViewHolderPush(
            pushLayout
        )
    }

    override fun getItemCount(): Int {
        return pushList.size
    }

    // The list is shown newest first, so positions are counted from the end
    private fun getItem(position: Int): PushData {
        // With 5 items, position 0 reads index 4 and position 4 reads index 0.
        return pushList[itemCount - position - 1]
    }

    @SuppressLint("SimpleDateFormat")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolderPush) {
            holder.tvSubj.text = getItem(position).subject
            holder.tvBody.text = getItem(position).body
            val calendar = Calendar.getInstance()
            // Formats in the device's default locale and time zone, so the same sent_time can read
            // differently on different devices.
            val sdf = SimpleDateFormat("MMM dd, yyyy HH:mm", Locale.getDefault())

            sdf.timeZone = TimeZone.getDefault()

            // A missing sent_time is treated as 0 ms, the Unix epoch, rather than leaving the
            // recycled row's old text in place.
            calendar.timeInMillis = getItem(position).sent_time ?: 0L
            holder.tvTime.text = sdf.format(calendar.time)

            // Hidden first because holders are recycled; without this, a row with no recognised
            // target would keep the button of a previously bound row.
            holder.btnRedirect.visibility = View.GONE
            getBtnTxtByStartScreenDeepLink(getItem(position).redirect_to_screen)?.apply {
               holder.btnRedirect.visibility = View.VISIBLE
               holder.btnRedirect.text = this
               holder.btnRedirect.setOnClickListener {
                   // position is captured at bind time, and the click rereads the item at that
                   // position in whatever pushList holds then.
                   listener.closeActivity(getItem(position).redirect_to_screen)
               }
            }
        }
    }

    fun longPrees(holder: RecyclerView.ViewHolder): Boolean {
        holder.itemView.isSelected = true // activate long press effect
        holder.itemView.background
        return true
    }

    /**
     * Replaces the list reference rather than its contents and redraws all rows, since no diff is
     * computed.
     */
    fun refresh(pushL: ArrayList<PushData>) {
        this.pushList = pushL
        notifyDataSetChanged()
    }

    inner class ViewHolderPush(view: View) : RecyclerView.ViewHolder(view) {
        val tvSubj: TextView = view.findViewById(R.id.tvSubj)
        val tvBody: TextView = view.findViewById(R.id.tvBody)
        val tvTime: TextView = view.findViewById(R.id.tvTime)
        val btnRedirect: MaterialButton = view.findViewById(R.id.btnRedirectToScreen)
    }

    /**
     * Checked in order: deposit/new/<id>, then subscription/<digits>, then exact names; anything
     * else, including null, returns null and the button stays hidden.
     */
    fun getBtnTxtByStartScreenDeepLink(startScreenDeepLink: String?) : String? {
        val regex1 = Regex(
            """^deposit/new/([A-Za-z0-9]+)/?.*"""
        )
        val result1 = regex1.matchEntire(startScreenDeepLink?.trim() ?: "")
        // For "deposit/new/abc12", group 1 is "abc12"; plain "deposit/new" has no id, fails this
        // regex and is caught by the when below.
        val match1: String? = result1?.groups?.get(1)?.value
        if (!match1.isNullOrEmpty()) {
            return listener.context.getString(R.string.make_a_deposit)
        }

        val regex = Regex(
            """^subscription/([0-9]+)/?(.*)/?.*"""
        )
        val result = regex.matchEntire(startScreenDeepLink?.trim() ?: "")
        val subscriptionId = result?.groups?.get(1)?.value
        // Group 1 can only hold digits here, so toLongOrNull fails only when the id overflows a
        // Long, such as a 20-digit id.
        if (!subscriptionId.isNullOrEmpty() && subscriptionId.toLongOrNull() != null) {
            return listener.context.getString(R.string.go_to_subscription)
        }

        var res: String? = null
        when (startScreenDeepLink?.trim()) {
            "menu_wallet" -> {
                res = listener.context.getString(R.string.go_to_wallet)
            }

            "menu_invite" -> {
                res = listener.context.getString(R.string.my_referral_link)
            }

            "deposit/new" -> {
                res = listener.context.getString(R.string.make_a_deposit)
            }

            "menu_copier_area" -> {
                res = listener.context.getString(R.string.go_to_copier_area)
            }

            "menu_shop" -> {
                res = listener.context.getString(R.string.go_to_shop)
            }
        }

        return res
    }
}
