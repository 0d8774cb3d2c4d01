/*
 * Two View extension helpers start one-shot animations: one runs a ResizeHeightAnimation built
 * from two heights and forwards its start and end events to optional callbacks, the other animates
 * between two ARGB colors and passes every frame to a caller-supplied action.
 */
package com.lanrevex.copytrade.utils

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator

fun View.resizeHeightAnimation(
    lastHeight: Int, newHeight: Int,
    endAnim: (() -> Unit)? = null,
    startAnim: (() -> Unit)? = null,
    durations: Long = 400
) {
    val resizeHeightAnimation = ResizeHeightAnimation(this, lastHeight, newHeight)
    // A linear interpolator keeps the rate of change constant over the whole duration.
    resizeHeightAnimation.interpolator = LinearInterpolator()
    resizeHeightAnimation.duration = durations
    resizeHeightAnimation.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(p0: Animation?) {
            startAnim?.invoke()
        }

        override fun onAnimationEnd(p0: Animation?) {
            endAnim?.invoke()
        }

        override fun onAnimationRepeat(p0: Animation?) {}

    })
    startAnimation(resizeHeightAnimation)
}

fun View.animColor(
    fromColor: Int, toColor: Int, durations: Long = 400,
    action: (View?, ValueAnimator) -> Unit
) {
    // Skip the animation when the background already has the target color
    val colorChange = this.background as? ColorDrawable?
    if (colorChange == null || colorChange.color != toColor) {
        // Backgrounds that are not a ColorDrawable, including null, always animate because there
        // is no color to compare.
        val colorAnim = ValueAnimator.ofObject(ArgbEvaluator(), fromColor, toColor)
        colorAnim.duration = durations
        // The animator only computes values, so the action must read animator.animatedValue and
        // apply it itself.
        colorAnim.addUpdateListener { animator ->
            action.invoke(this, animator)
        }
        colorAnim.start()
    }
}
