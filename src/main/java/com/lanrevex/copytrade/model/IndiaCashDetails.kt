/*
 * Serializable pair holding a phone number and the available cities, both as plain strings.
 */
package com.lanrevex.copytrade.model

import java.io.Serializable

data class IndiaCashDetails(
    val phoneNumber: String,
    val availableCities: String
) : Serializable
