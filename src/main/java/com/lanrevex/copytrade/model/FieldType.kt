/*
 * Lists the form field kinds, each with its string type name.
 */
package com.lanrevex.copytrade.model

enum class FieldType(val type: String) {
    SELECT("select"),
    INPUT("input"),
    NOTICE("notice"),
    TITLE("title"),
}
