/*
 * Builds a general message dialog from an optional title, body and icon, plus a vertical stack of
 * buttons created in code. All setup happens in onCreateView. Text and icon fill the inflated
 * layout, and each DialogButton becomes a MaterialButton whose click closes the dialog and then
 * runs that button's action. The dialog also closes whenever the fragment pauses.
 */
package com.lanrevex.copytrade.screens.dialogs

import android.content.res.Resources
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.material.button.MaterialButton
import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.screens.base.BaseDialog
import com.lanrevex.copytrade.utils.changeMargins
import com.lanrevex.copytrade.utils.margins

/**
 * Title, body and image are nullable, and a null keeps whatever the layout already shows for that
 * view. image is a drawable resource id.
 */
class MainDialog(
    var title: String? = null,
    var body: String? = null,
    var image: Int? = null,
    private val listOfButton: List<DialogButton>,
) : BaseDialog() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // When a dialog exists, its window gets a background drawable with rounded corners.
        dialog?.let {
            it.window?.setBackgroundDrawable(
                ContextCompat.getDrawable(
                    App.context,
                    R.drawable.background_white_radius_20
                )
            )
        }
        val v = inflater.inflate(R.layout.fragment_dialog, container, true)
        title?.let { v.findViewById<TextView>(R.id.tvDialogTitle).text = it }
        body?.let { v.findViewById<TextView>(R.id.tvDialogBody).text = it }
        // With an icon, the icon is made visible and the title and body are centered; without one,
        // their gravity stays as the layout sets it.
        image?.let {
            v.findViewById<ImageView>(R.id.ivIcon).visibility = View.VISIBLE
            v.findViewById<ImageView>(R.id.ivIcon).setImageResource(it)
            v.findViewById<TextView>(R.id.tvDialogTitle).gravity = Gravity.CENTER
            v.findViewById<TextView>(R.id.tvDialogBody).gravity = Gravity.CENTER
        }
        listOfButton.forEach {
            // Only the last button is green; the others get a bottom margin
            var margin = 0
            // Compared by identity, so only the instance that is last in the list is green; if
            // that same instance also appears earlier, it is green there too.
            val button = if (listOfButton.last() === it) {
                MaterialButton(v.context, null, R.attr.greenButtonStyle)
            } else {
                margin = 16
                MaterialButton(v.context, null, R.attr.grayButtonStyle)
            }
            button.text = it.buttonText
            button.isEnabled = true
            // dismiss is called before the action, so an action that opens another screen does so
            // after the close of this one has been requested.
            button.setOnClickListener { _ ->
                dismiss()
                it.click.invoke()
            }
            v.findViewById<LinearLayout>(R.id.llButtonsContainer).addView(button)
            button.margins {
                changeMargins(
                    bottom = (margin * Resources.getSystem().displayMetrics.density).toInt()
                )
            }
        }

        return v
    }

    /**
     * Closes the dialog whenever the fragment pauses, so it is not left open when the screen
     * returns.
     */
    override fun onPause() {
        super.onPause()
        dialog?.dismiss()
    }
}
