/*
 * Exposes the AppsFlyer id and the advertising id as lazily computed strings cached for the
 * process, and appends the AppsFlyer id to links as an afid query. A missing value or failed
 * lookup yields the literal text null.
 */
@file:JvmName("AnalyticsUtilsKt")

package com.lanrevex.copytrade.utils

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.lanrevex.copytrade.App

fun getAppsFlyerUID(): String = appsFlyerUID

fun getAppsAdvertisingId(): String = appsAdvertisingId

@get:JvmName("appsFlyerUIDValue")
val appsFlyerUID by lazy {
    App.appsFlyer.getAppsFlyerUID(App.context) ?: "null"
}

fun String.addToLinkAnalyticsInfo() = "$this/?afid=$appsFlyerUID"

/**
 * Unlike addToLinkAnalyticsInfo, this adds no slash before the query.
 */
fun String.addToLinkAnalyticsInfo2() = "$this?afid=$appsFlyerUID"

@get:JvmName("appsAdvertisingIdValue")
val appsAdvertisingId by lazy {
    try {
        // getAdvertisingIdInfo throws when called on the main thread. If the first read happens
        // there, the catch stores null and lazy keeps that value.
        AdvertisingIdClient.getAdvertisingIdInfo(App.context).id?.toString() ?: "null"
    } catch (e: Exception) {
        "null"
    }
}
