/*
 * Shows a screen with one promo code field whose Apply button turns clickable only once the text
 * reaches MINLENGHT (6) characters. onCreateView sets the toolbar title and shadow before
 * inflating the layout. onViewCreated starts with the button disabled, focuses the field and asks
 * for the soft keyboard. Apply sets the default copier tab to 1 and navigates to the copier area.
 */
package com.lanrevex.copytrade.screens.promocodes

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.core.content.ContextCompat

import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.screens.base.BaseFragment
import com.lanrevex.copytrade.utils.AppConstant
import com.lanrevex.copytrade.utils.onChange
import kotlinx.android.synthetic.main.fragment_promocodes.*

const val MINLENGHT = 6
class PromocodesFragment : BaseFragment(){



    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        val builder = toolbarBuilder
        builder.updateToolbarTitle(context?.getString(R.string.promocode))
        builder.enableButtonsToolbar(null)
        builder.enableShadowAppbar(true)

        return inflater.inflate(R.layout.fragment_promocodes, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Starts disabled so an empty field cannot be applied before any text change fires.
        disableSubmit()

        etPromocode.requestFocus()
        // If context is null, the cast of null to InputMethodManager throws; the catch lets the
        // screen open without the keyboard.
        try {
            val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(etPromocode, InputMethodManager.SHOW_IMPLICIT)
        } catch (e: Exception) {
        }

        etPromocode.onChange { _, text ->
            if (text.toString().length >= MINLENGHT) {
                enableSubmit()
            } else {
                disableSubmit()
            }
        }

        btnApply.setOnClickListener {
            // Set before navigating so the value is already in place when the copier area is
            // opened.
            AppConstant.defaultCopierTab = 1
            rootActivity.onNavigateAction(R.id.menu_copier_area)
        }



    }



    /**
     * Posted to the UI thread through the activity; does nothing when the fragment has no
     * activity.
     */
    fun enableSubmit() {
        activity?.runOnUiThread {
            btnApply.isClickable = true
            btnApply.setBackgroundResource(R.drawable.background_btn_enable_blue)
            // context!! throws if the fragment is detached by the time the runnable runs.
            btnApplyTxt.setTextColor(ContextCompat.getColor(context!!, R.color.white))
        }
    }

    fun disableSubmit() {
        activity?.runOnUiThread {
            btnApply.isClickable = false
            btnApply.setBackgroundResource(R.drawable.background_btn_disable_gray)
            btnApplyTxt.setTextColor(ContextCompat.getColor(context!!, R.color.semi_white))
        }
    }

}
