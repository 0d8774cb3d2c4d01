package com.lanrevex.copytrade.model

/**
 * One named group of the shipping form ("personal" or "address").
 */
data class FormFieldGroup(
    val name: String,
    val fields: Collection<FormField>
)
