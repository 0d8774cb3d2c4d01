/*
 * Carries a single required Long id, with no nullable fields.
 */
package com.lanrevex.copytrade.model

data class CreateUserAnswer(
        val id: Long
)
