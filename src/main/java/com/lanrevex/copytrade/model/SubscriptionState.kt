/*
 * Enum that links each subscription state constant to its string form.
 */
package com.lanrevex.copytrade.model

enum class SubscriptionState(val state: String) {
    ACTIVE("active"),
    BK_PAUSED("pause_balance_keeper")
}
