package com.lanrevex.copytrade.model

/**
 * A label and value pair of a withdrawal template.
 */
data class TemplateField(
    val label: String?,
    val value: String?
)
