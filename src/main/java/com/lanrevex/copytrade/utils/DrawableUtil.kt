/*
 * Loads a drawable resource, mutates it so that tinting does not affect other uses of that
 * resource, and tints it with a color resource.
 */
package com.lanrevex.copytrade.utils

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

fun Context.getTintedDrawableResColor(res:Int, resColor: Int): Drawable? {
    val color = ContextCompat.getColor(this, resColor)
    return drawableCompat(this, res)?.mutate()?.apply {
        setTint(color)
    }
}
