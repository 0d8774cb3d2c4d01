/*
 * Serializable flag for whether a trial period is enabled, false by default.
 */
package com.lanrevex.copytrade.model

import java.io.Serializable

data class SubscribeMaster(
    val isTrialPeriodEnabled: Boolean = false
) : Serializable
