/*
 * Sends a CPA click id found in install attribution data to the CPA API. Sending stops once a call
 * has succeeded and set a preference flag.
 */
package com.lanrevex.copytrade.utils

import android.annotation.SuppressLint
import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.data.network.api.CpaApiHelper
import com.lanrevex.copytrade.data.pref.Pref
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

object CpaUtils : KodeinAware {
    override val kodein by closestKodein(App.context)

    private val cpaApi: CpaApiHelper by instance()

    fun checkInstallParams(data: Map<String, Any>?) {
        val mediaSource = data?.get("media_source")
        val clickId = data?.get("clickid") as? String

        // Any other media_source, or a missing or non-string clickid, does nothing.
        when (mediaSource) {
            "cpa" -> {
                clickId?.let {
                    if (it.isNotEmpty()) {
                        sendClick(it)
                    }
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun sendClick(clickId: String) {
        val clickSent = Pref.isClickSent()
        if (clickId.isNotBlank() && !clickSent) {
            // Failures are ignored and leave the flag unset, so a later call retries. The
            // subscription is not kept.
            cpaApi.saveClick(clickId)
                .subscribe({
                    Pref.save("is_click_sent", true)
                }, {})
        }
    }
}
