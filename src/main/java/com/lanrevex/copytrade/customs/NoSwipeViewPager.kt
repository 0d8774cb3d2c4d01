/*
 * Pager whose pages move only in code: it never intercepts or consumes touches, so drags fall
 * through to the page content.
 */
package com.lanrevex.copytrade.customs

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager that ignores swipes; its page changes only through its tabs or setCurrentItem.
 */
class NoSwipeViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent?): Boolean = false

    /**
     * False keeps the page's child views getting every touch.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean = false
}
