package com.lanrevex.copytrade.utils

import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation

/**
 * Height moves linearly, e.g. 100 to 300 at time 0.5 gives 200.
 */
class ResizeHeightAnimation(private val mView: View,
                            private val mFromHeight: Int,
                            private val mToHeight: Int, private val durations: Long = 300L) : Animation() {

    init {
        duration = durations
    }

    override fun applyTransformation(interpolatedTime: Float, transformation: Transformation) {
        val height = mFromHeight + (mToHeight - mFromHeight) * interpolatedTime
        val p = mView.layoutParams
        // Once the view already has the target height, no more layout passes are requested.
        if (mView.height != mToHeight) {
            p.height = height.toInt()
            mView.requestLayout()
        }
        // Setting duration here has no effect until the first frame; before that the duration
        // set at construction applies.
        duration = durations
    }

    override fun willChangeBounds() = true
}
