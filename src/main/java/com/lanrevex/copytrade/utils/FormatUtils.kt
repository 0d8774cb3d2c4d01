package com.lanrevex.copytrade.utils

import android.content.res.Resources
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan

import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The currency sign and the amount with afterZero decimals and grouped thousands, for example
 * "$1,234.56". The sign and the whole part are drawn at sizeText px and the decimals at 2/3 of it.
 * USD and EUR names become their signs; any other name is put before the amount with a space.
 */
@JvmName("convertToCamelBalanceOf")
fun convertToCamelBalance(
    balance: Double,
    currency: String?,
    afterZero: Int = 2,
    sizeText: Int = (16 * Resources.getSystem().displayMetrics.scaledDensity).toInt()
): CharSequence {
    val sign = when (currency) {
        null -> ""
        "USD" -> "$"
        "EUR" -> "€"
        else -> if (currency.length > 1) "$currency " else currency
    }
    val amount = String.format(Locale.US, "%,.${afterZero}f", balance)
    val text = SpannableString(sign + amount)
    val dot = text.indexOf('.').takeIf { it >= 0 } ?: text.length
    text.setSpan(AbsoluteSizeSpan(sizeText), 0, dot, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    if (dot < text.length) {
        text.setSpan(AbsoluteSizeSpan(sizeText * 2 / 3), dot, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    return text
}

fun Double.convertToCamelBalance(
    currency: String?,
    afterZero: Int = 2,
    sizeText: Int = (16 * Resources.getSystem().displayMetrics.scaledDensity).toInt()
): CharSequence = convertToCamelBalance(this, currency, afterZero, sizeText)

/**
 * A price without trailing zeros: 12.0 gives "12", 12.5 gives "12.5".
 */
fun Double.formatPriceNoZeroDecimal(): String = BigDecimal.valueOf(this).stripTrailingZeros().toPlainString()

@JvmName("formatPriceNoZeroDecimalOf")
fun formatPriceNoZeroDecimal(price: Double): String = price.formatPriceNoZeroDecimal()

/**
 * Two decimals with a dot, for example "123.40".
 */
fun Double.formatAmountTwoDecimals(): String = String.format(Locale.US, "%.2f", this)

@JvmName("formatAmountTwoDecimalsOf")
fun formatAmountTwoDecimals(amount: Double): String = amount.formatAmountTwoDecimals()

/**
 * A millisecond time as text fit for a file name, for example "20240131_235959".
 */
fun Long.convertToDateForImageName(): String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date(this))
