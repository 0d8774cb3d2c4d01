/*
 * Sets a given typeface on text paint for both drawing and measuring, so measured widths match the
 * drawn glyphs; a null typeface leaves the paint as it was.
 */
package com.lanrevex.copytrade.customs

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class CustomTypefaceSpan(private val typeface: Typeface?) : MetricAffectingSpan() {
    override fun updateDrawState(ds: TextPaint) {
        typeface?.let { applyCustomTypeFace(ds, it) }
    }

    override fun updateMeasureState(paint: TextPaint) {
        typeface?.let { applyCustomTypeFace(paint, it) }
    }

    private fun applyCustomTypeFace(paint: Paint, tf: Typeface) {
        paint.typeface = tf
    }
}
