/*
 * Extension functions build views in code and append each one to the end of a LinearLayout: a
 * themed text input, a cart product row, a text line and a thin divider. Sizes in dp are turned
 * into pixels with the system display density and truncated by toInt, so 16 dp at density 2.0
 * becomes 32 px. Each call adds one child, so the order of calls is the order on screen.
 */
package com.lanrevex.copytrade.utils

import android.content.res.Resources
import android.graphics.Color
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.shop.Products
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.item_cart_product.view.*

fun LinearLayout.addTextInputLayout(myHint: String?, tag: String?, value: String?) {
    // The wrapper applies the dense filled style; the edit text below is built from input.context,
    // so it inherits the same theme.
    val input = TextInputLayout(ContextThemeWrapper(this.context, R.style.EditTextInputThemeFilledDense2)).apply {
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            setMargins(0, (30 * Resources.getSystem().displayMetrics.density).toInt(), 0, 0)
        }
        isErrorEnabled = false
        // The tag goes on the TextInputLayout, not on the edit text.
        setTag(tag)
        setTextInputStyles(this)
    }

    val editText = TextInputEditText(input.context).apply {
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        hint = myHint
        setSingleLine(true)
        textSize = 15f
        // A null value leaves the field empty, so only the hint shows.
        if (value != null) {
            setText(value)
        }
        typeface = ResourcesCompat.getFont(context, R.font.roboto_regular)
    }

    input.addView(editText)
    addView(input)
}

fun LinearLayout.addItemTradeWin(product: Products?, action: ((View) -> Unit)? = null) {
    // The row is inflated without a parent, so addView gives it default layout params.
    val view = View.inflate(this.context, R.layout.item_cart_product, null).apply {
        tvCartItemName.text = product?.shopTitle
        // A null product shows no title and a formatted price of 0.0 followed by the lots string.
        tvCartItemPrice.text = "${(product?.price ?: 0.0).formatPriceNoZeroDecimal()} ${context?.getString(R.string.lots)}"
        if (action != null) {
            btnDelCartProduct.setOnClickListener {
                // The callback receives the whole inflated row, not the button, and the delete
                // button is shown only when a callback is given.
                action(this)
            }
            btnDelCartProduct.visibility = View.VISIBLE
        } else {
            btnDelCartProduct.visibility = View.GONE
        }
        Picasso.get().load(product?.mainImage?.shopImage.withNeedDomain()).into(this.ivPhoto)
    }
    addView(view)
}

fun LinearLayout.addTextView(size: Int = 12, color: Int = R.color.gray_dark, myText: String) {
    val textView = TextView(context).apply {
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            setMargins(0, (16 * Resources.getSystem().displayMetrics.density).toInt(), 0, 0)
        }
        typeface = ResourcesCompat.getFont(context, R.font.roboto_regular)
        setTextColor(ContextCompat.getColor(context, color))
        // textSize is in sp, and color is a resource id resolved through the context.
        textSize = size.toFloat()
        text = myText
    }
    addView(textView)
}

fun LinearLayout.addDivider(color: Int = R.color.gray_border) {
    val divider = FrameLayout(this.context).apply {
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            (1 * Resources.getSystem().displayMetrics.density).toInt()
        ).apply {
            setMargins(0, (16 * Resources.getSystem().displayMetrics.density).toInt(), 0, 0)
        }
        setBackgroundColor(Color.parseColor("#FFF2F3F5"))
    }
    addView(divider)
}
