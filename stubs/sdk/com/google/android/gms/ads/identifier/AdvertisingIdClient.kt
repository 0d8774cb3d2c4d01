// Stand-in for the Google Play services advertising id (not reachable here): only the members this
// app calls. The id is a random UUID kept for this install; ad tracking is not limited.
package com.google.android.gms.ads.identifier

import android.content.Context
import java.util.UUID

class AdvertisingIdClient {
    class Info(val id: String?, val isLimitAdTrackingEnabled: Boolean)

    companion object {
        /**
         * There is no main-thread check here; the real call throws IllegalStateException on the
         * main thread.
         */
        @JvmStatic
        fun getAdvertisingIdInfo(context: Context): Info {
            val prefs = context.getSharedPreferences("stand_in_advertising_id", Context.MODE_PRIVATE)
            val id = prefs.getString("id", null) ?: UUID.randomUUID().toString().also {
                prefs.edit().putString("id", it).apply()
            }
            return Info(id, false)
        }
    }
}
