package com.lanrevex.copytrade.screens.payments.deposit.banks

/**
 * No-op callback for buttons that only dismiss.
 */
object DoNothingAction : () -> Unit {
    override fun invoke() {
        // do nothing here
    }

}
