/*
 * Label, tap action and text color for one dialog button; the color defaults to black.
 */
package com.lanrevex.copytrade.screens.dialogs

import android.graphics.Color

class DialogButton (
    val buttonText:String,
    val click: () -> Unit,
    val textColor: Int? = Color.BLACK
)
