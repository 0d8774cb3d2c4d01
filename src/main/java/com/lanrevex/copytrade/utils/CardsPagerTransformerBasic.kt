/*
 * ViewPager page transformer that animates each page's vertical offset as the pager scrolls.
 */
package com.lanrevex.copytrade.utils

import android.view.View
import androidx.viewpager.widget.ViewPager

class CardsPagerTransformerBasic : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        if (position >= -1 || position <= 1) {
            // Pages from position 0 to 1 (the centred page and the next one) return to rest. Pages
            // to the left drop by half their height.
            if (position in 0.0..1.0) {
                page.animate().translationY(0f).start()
            } else if (position in -1.0..0.0) {
                page.animate().translationY((page.height / 2).toFloat()).start()
            } else {
                page.animate().translationY((page.height / 2).toFloat()).start()
            }
        }
    }
}
