/*
 * Animates a view's width toward target by setting layoutParams.width on each frame and requesting
 * a layout. The start width is the view's width at construction unless setParams replaces it. For
 * example, going from 100 to 300 at interpolatedTime 0.5 gives 100 + (300 - 100) * 0.5 = 200.
 */
package com.lanrevex.copytrade.utils

import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation

class ResizeWidthAnimation(
    private val view: View,
    private var target: Double
) : Animation() {

    private var startWidth: Int = view.width
    private var startHeight = view.height

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        val layoutParams = view.layoutParams
        layoutParams.width =
            startWidth + (target - startWidth).times(interpolatedTime).toInt()
        duration = 400
        view.requestLayout()
    }

    /**
     * startHeight is never read; start and end set the start and end widths.
     */
    fun setParams(start: Int, end: Int) {
        startHeight = start
        startWidth = start
        target = end.toDouble()
    }

    override fun willChangeBounds() = true
}
