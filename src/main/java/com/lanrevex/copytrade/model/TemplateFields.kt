/*
 * Groups two TemplateField values, one for account and one for lastUpdated.
 */
package com.lanrevex.copytrade.model

data class TemplateFields(
    val account: TemplateField,
    val lastUpdated: TemplateField
)
