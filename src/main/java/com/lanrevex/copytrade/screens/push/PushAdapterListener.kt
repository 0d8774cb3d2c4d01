/*
 * Lets a host screen hand the push list a Context and a close action with an optional redirect.
 */
package com.lanrevex.copytrade.screens.push

import android.content.Context

interface PushAdapterListener {
    val context: Context
    fun closeActivity(redirectToScreen:String?)
}
