/*
 * Response holding personal funds and kept balance as floats when copying resumes.
 */
package com.lanrevex.copytrade.model

data class ResumeCopingAnswer(
    val personalFunds: Float,
    val keepBalance: Float
)
