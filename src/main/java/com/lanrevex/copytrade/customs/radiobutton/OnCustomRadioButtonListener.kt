/*
 * Callback interface with a single onClick method taking the clicked View.
 */
package com.lanrevex.copytrade.customs.radiobutton

import android.view.View

interface OnCustomRadioButtonListener {
    fun onClick(view: View)
}
