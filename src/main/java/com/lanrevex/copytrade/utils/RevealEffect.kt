/*
 * Runs circular reveal and hide animations on a view using the platform's ViewAnimationUtils. One
 * show variant waits for the next layout pass and grows the circle from a caller-given centre. The
 * other starts at once with a fixed 500 ms decelerating curve. Hiding shrinks the circle to zero
 * and only then makes the view invisible. The only shared state is the duration constant.
 */
package com.lanrevex.copytrade.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewAnimationUtils
import android.view.animation.DecelerateInterpolator

class RevealEffect {

    /**
     * The layout listener removes itself on the first layout, so the reveal runs once, and the lis
     * argument is attached to the animation.
     */
    fun showRevealEffect(v: View, centerX: Int, centerY: Int, lis: Animator.AnimatorListener) {
        // Starts the reveal once the view has been laid out
        v.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                view: View, left: Int, top: Int, right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
            ) {
            view.removeOnLayoutChangeListener(this)
            // The view becomes visible just before the circle grows from radius 0 to the view's
            // height, for example 0 to 480 px for a 480 px-tall view.
            view.visibility = View.VISIBLE
            val anim = ViewAnimationUtils
                .createCircularReveal(
                    view,
                    centerX,
                    centerY,
                    0f,
                    view.height.toFloat()
                )
            anim.duration = DURATION_ANIMATION.toLong()
            anim.addListener(lis)
            anim.start()
            }
        })

    }

    fun showRevealEffect(v: View, listener: AnimatorListenerAdapter) {
        v.visibility = View.VISIBLE
        // The radius is the diagonal from the parent's origin to the view's bottom-right corner,
        // so right 300 and bottom 400 give 500.
        val finalRadius = Math.hypot(v.right.toDouble(), v.bottom.toDouble()).toInt()
        ViewAnimationUtils.createCircularReveal(v, v.left, v.top, 0f, finalRadius.toFloat()).apply {
            duration = 500
            interpolator = DecelerateInterpolator(2f)
            addListener(listener)
            start()
        }
    }

    fun hideRevealEffect(v: View) {
        val revealRadis = Math.hypot(v.right.toDouble(), v.bottom.toDouble()).toInt()
        val anim = ViewAnimationUtils
            .createCircularReveal(
                v,
                v.left,
                v.top,
                revealRadis.toFloat(),
                0f
            )

        anim.duration = DURATION_ANIMATION.toLong()
        anim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // INVISIBLE keeps the view's space in the layout, and it is set only after the
                // shrink ends, so the circle stays visible while it animates.
                v.visibility = View.INVISIBLE
            }
        })

        anim.start()
    }

    companion object {
        /**
         * This value is used by the layout-triggered show and by hide; the immediate show uses 500
         * ms instead.
         */
        private const val DURATION_ANIMATION = 350
    }

}
