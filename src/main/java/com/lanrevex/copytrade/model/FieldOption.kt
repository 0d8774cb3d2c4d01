/*
 * Pairs each supported field attribute with its string key, for example IS_NUMBER with "isNumber".
 */
package com.lanrevex.copytrade.model

/**
 * Supported attributes
 */
enum class FieldOption(val option: String) {
    NOTICE("notice"),
    VALUE("value"),
    VALUES("values"),
    READONLY("readonly"),
    HELP("help"),
    PHONE("phone"),
    IS_NUMBER("isNumber"),
    MAX_LENGTH("maxLength"),
}
