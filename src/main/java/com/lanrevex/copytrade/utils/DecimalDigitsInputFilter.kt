/*
 * Rejects an edit to a numeric field when the resulting text is too long or does not match a
 * pattern built from the allowed digit counts.
 */
package com.lanrevex.copytrade.utils

import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import java.util.regex.Pattern

class DecimalDigitsInputFilter : InputFilter {

    internal var mPattern: Pattern
    val maxLength: Int

    constructor(digitsBeforeZero: Int, digitsAfterZero: Int, maxLength: Int = 16) {
        this.maxLength = maxLength
        mPattern = Pattern
            .compile("[0-9\$]{0," + digitsBeforeZero + "}((\\.[0-9]{0," + digitsAfterZero + "})?)|(\\.)?")
    }

    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        if ((dest.toString() == "$" || dest.toString() == "") && source.toString() == ".") {
            return ""
        }

        val input = TextUtils.concat(
            dest.subSequence(0, dstart),
            source.subSequence(start, end),
            dest.subSequence(dend, dest.length)
        )
        // The limit applies at maxLength itself, so the default of 16 allows 15 characters.
        if(input.length >= maxLength){
            return ""
        }

        val matcher = mPattern.matcher(input)
        if (!matcher.matches()) {
            return ""
        }
        return null
    }

}
