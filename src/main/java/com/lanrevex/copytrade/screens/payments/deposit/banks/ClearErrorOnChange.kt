/*
 * Acts as an (Int, String) callback that sets the wrapped layout's error to empty text, ignoring
 * both arguments.
 */
package com.lanrevex.copytrade.screens.payments.deposit.banks

import com.google.android.material.textfield.TextInputLayout

class ClearErrorOnChange(val tl: TextInputLayout) : (Int, String) -> Unit {
    override fun invoke(index: Int, text: String) {
        tl.error = ""
    }

}
