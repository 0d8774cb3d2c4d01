/*
 * Extension helpers that localise web addresses. One swaps the base domain for the country domain,
 * the other prefixes the current www domain.
 */
@file:JvmName("LocalizationUtilsKt")

package com.lanrevex.copytrade.utils

fun String?.replaceOctaDomain(): String {
    return this?.replace("lanrevex.com", AppConstant.LOCAL_DOMAINS.getDomainByCurrentLocale() ?: "lanrevex.com") ?: ""
}

fun String?.withNeedDomain(): String {
    return LocalizationUtils.domain + this
}
