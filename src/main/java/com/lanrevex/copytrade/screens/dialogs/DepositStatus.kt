/*
 * Lists the four deposit outcomes DepositResultDialog can display.
 */
package com.lanrevex.copytrade.screens.dialogs

enum class DepositStatus {
    SUCCESS,
    PENDING,
    FAIL,
    UNKNOWN
}
