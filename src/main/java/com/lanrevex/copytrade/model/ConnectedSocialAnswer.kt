/*
 * Holds a connection flag and a provider, and both may be null.
 */
package com.lanrevex.copytrade.model

data class ConnectedSocialAnswer(
        val isConnected: Boolean?,
        val provider: String?
)
