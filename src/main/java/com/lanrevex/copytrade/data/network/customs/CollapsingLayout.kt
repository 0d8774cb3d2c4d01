/*
 * A FrameLayout that shows a fraction of its measured height, from 0 (hidden) to 1 (full), and can
 * animate between those two ends. expand, collapse and toggle start a ValueAnimator, and every
 * frame of it goes through setExpansion. That call updates factor and state, sets visibility,
 * requests layout and notifies the listener. onMeasure then scales the reported height by factor.
 * Only the end value, 0 or 1, survives save and restore.
 */
package com.lanrevex.copytrade.data.network.customs

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.widget.FrameLayout
import com.lanrevex.copytrade.R

internal class CollapsingLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val DEFAULT_ANIMATION_DURATION = 300;
        private const val MIN_FACTOR = 0f;
        private const val MAX_FACTOR = 1f;
        private const val KEY_EXPANSION_FACTOR = "key_expansion_factor";
        private const val KEY_SUPER = "key_super";
    }

    /**
     * EXPANDING and EXPANDED both count as expanded for isExpanded; the two -ING states mark a
     * factor between 0 and 1 moving in that direction.
     */
    enum class State {
        COLLAPSED,
        COLLAPSING,
        EXPANDING,
        EXPANDED
    }

    /**
     * Only one animator runs at a time, because animateSize cancels the previous one before
     * replacing it.
     */
    private var animator: ValueAnimator? = null;
    private var state = State.COLLAPSED;
    private var animationDuration = DEFAULT_ANIMATION_DURATION.toLong();
    private var onCollapsingChangeListener: ((isExpanded: Boolean) -> Unit)? = null;
    /**
     * Fraction of the measured height that is shown; the animator reads it as its start value and
     * onMeasure uses it to scale the height.
     */
    private var factor = MIN_FACTOR;

    init {
        if (attrs != null) {
            context.obtainStyledAttributes(
                attrs,
                R.styleable.CollapsingLayout
            ).also {
                // Styleable index 0 gives the duration in milliseconds, falling back to 300 when
                // absent.
                animationDuration =
                    it.getInt(
                        0,
                        DEFAULT_ANIMATION_DURATION
                    ).toLong()
                // Index 1 chooses the initial end state, expanded when absent, and sets state and
                // factor together so they agree before the first measure.
                it.getBoolean(1, true).run {
                    state = if (this) State.EXPANDED else State.COLLAPSED
                    factor = if (this) MAX_FACTOR else MIN_FACTOR
                }
            }.recycle()
        }
    }

    val isExpanded get() = state == State.EXPANDING || state == State.EXPANDED
    /**
     * Jumps straight to the end value without animation, still going through setExpansion so that
     * state, visibility and the listener update.
     */
    fun setExpanded(expand: Boolean) = setExpansion(if (expand) MAX_FACTOR else MIN_FACTOR);

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val measuredHeight = measuredHeight;
        // The final height is measuredHeight minus collapsedHeight, that is round(measuredHeight *
        // factor): with 200 px and factor 0.25, collapsedHeight is 150 and the view reports 50.
        val collapsedHeight = measuredHeight - Math.round(measuredHeight * factor);
        /** set visibility to GONE or VISIBLE depending if animation end is height == zero */
        visibility = if (factor == MIN_FACTOR && measuredHeight == 0) GONE else VISIBLE;
        setMeasuredDimension(measuredWidth, measuredHeight - collapsedHeight);
    }

    fun setOnCollapsingUpdateListener(listener: (isExpanded: Boolean) -> Unit) {
        this.onCollapsingChangeListener = listener;
    }

    fun toggle() = if (isExpanded) collapse() else expand();

    fun expand() {
        // A call while already expanding or expanded is ignored, so repeated calls do not restart
        // the animation.
        if (isExpanded) return;
        animateSize(MAX_FACTOR);
    }

    fun collapse() {
        if (!isExpanded) return;
        animateSize(MIN_FACTOR);
    }

    fun setDuration(duration: Long) {
        animationDuration = duration;
    }

    private fun animateSize(factor: Float) {
        // Cancelling sets the old listener's isCanceled flag, so its onAnimationEnd leaves state
        // alone. The new animation starts from the current factor, so reversing mid-way continues
        // from where the layout is.
        animator?.cancel();
        animator = ValueAnimator.ofFloat(this.factor, factor).apply {
            duration = animationDuration;
            addUpdateListener { setExpansion(it.animatedValue as Float) }
            // A fresh listener for each animation keeps each cancel flag separate.
            addListener(AnimatorListener());
            start();
        }
    }

    private fun setExpansion(factor: Float) {
        // Equal values return early, so no layout pass or listener call happens.
        if (this.factor == factor) return;

        /** animation update change value should be between [-MAX_FACTOR, MAX_FACTOR] */
        val diff = factor - this.factor;
        // The end values fix the state; in between, the sign of the step gives the direction, e.g.
        // going from 0.4 to 0.3 gives diff -0.1 and COLLAPSING.
        state = when (factor) {
            MIN_FACTOR -> State.COLLAPSED;
            MAX_FACTOR -> State.EXPANDED;
            else -> when {
                diff < MIN_FACTOR -> State.COLLAPSING;
                diff > MIN_FACTOR -> State.EXPANDING;
                else -> state;
            }
        }

        /** set visibility state to VISIBLE if state is different from COLLAPSED */
        visibility = if (state == State.COLLAPSED) GONE else VISIBLE;
        this.factor = factor;
        requestLayout();
        // This runs after every change, so the listener fires once per animation frame, not only
        // when the animation ends.
        onCollapsingChangeListener?.invoke(isExpanded);
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Stops a running animation at its current factor; its end handler is skipped because the
        // cancel marks it as canceled.
        animator?.cancel();
    }

    override fun onSaveInstanceState(): Parcelable? {
        return Bundle().apply {
            // Only the end state is stored: a layout that is expanding mid-way saves 1, and one
            // that is collapsing saves 0.
            putFloat(KEY_EXPANSION_FACTOR, if (isExpanded) MAX_FACTOR else MIN_FACTOR);

            putParcelable(KEY_SUPER, super.onSaveInstanceState());
        }
    }

    override fun onRestoreInstanceState(parcelable: Parcelable?) {
        // A state that is not a Bundle is ignored entirely and is not passed to the superclass.
        val bundle = parcelable as? Bundle
        if (bundle != null) {
            factor = bundle.getFloat(KEY_EXPANSION_FACTOR);

            state = if (factor == MAX_FACTOR) State.EXPANDED else State.COLLAPSING;

            super.onRestoreInstanceState(
                bundle.getParcelable(KEY_SUPER)
            );
        }
    }

    private inner class AnimatorListener : AnimatorListenerAdapter() {
        private var isCanceled = false;

        override fun onAnimationStart(animation: Animator) = fun() {
            // Reads the outer factor when the animation starts, before the first update changes
            // it.
            this@CollapsingLayout.state =
                if (factor == MIN_FACTOR) State.COLLAPSING else State.EXPANDING;
        }()

        override fun onAnimationEnd(animation: Animator) {
            // After a cancel this is skipped, so a replaced or stopped animation leaves state as
            // the last setExpansion call set it.
            if (!isCanceled) {
                this@CollapsingLayout.state =
                    if (factor == MIN_FACTOR) State.COLLAPSED else State.EXPANDED;
                setExpansion(factor);
            }
        }

        override fun onAnimationCancel(animation: Animator) {
            isCanceled = true;
        }

    }

}
