/*
 * Logs each received push broadcast as a push_received analytics event carrying the message id,
 * empty when absent, and whether the push is supported. It then stores the push in the local
 * database on an IO coroutine unless the push is marked not to be saved. An intent without extras
 * is ignored.
 */
package com.lanrevex.copytrade.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.model.PushData
import com.lanrevex.copytrade.utils.AnalyticsUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class GcmBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val extras = intent.extras
        if (extras != null) {
            val pushData = PushData.newInstanceByBundle(extras)
            AnalyticsUtils.trackCommonEvent("push_received", HashMap<String, String>()
                .also {
                    it["push_id"] = pushData.message_id ?: ""
                    it["supported"] = pushData.isSupportedPush()!!.toString()
                })
            if (pushData.isDontSaveToDB()) return
            GlobalScope.launch(Dispatchers.IO)  {
                // If App.db is null the insert is skipped without error.
                App.db?.pushDataDao()?.addPush(pushData)
            }
        }
    }
}
