/*
 * Holds one saved payment template: account id, slug, logo and fields.
 */
package com.lanrevex.copytrade.model

data class PaymentTemplatesAnswer(
    val bankName: String?,
    val paymentAccountId: Long,
    val slug: String,
    val logo: Logo,
    val fields: TemplateFields
)
