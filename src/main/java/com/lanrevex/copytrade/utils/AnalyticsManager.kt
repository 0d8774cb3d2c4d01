/*
 * Caches the Firebase Analytics app instance id, fetching it on the IO dispatcher on first
 * request. A failed fetch is swallowed and leaves the cache null, so the next call tries again.
 */
package com.lanrevex.copytrade.utils

import com.google.android.gms.tasks.Tasks
import com.lanrevex.copytrade.App
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

class AnalyticsManager {

    private var firebaseAppInstanceId: String? = null

    suspend fun getFirebaseAppInstanceId(): String? = coroutineScope {
        if (firebaseAppInstanceId == null) update()
        return@coroutineScope firebaseAppInstanceId
    }

    private suspend fun update() {
        withContext(Dispatchers.IO) {
            try {
                val instanceIdTask = App.mFirebaseAnalytics.appInstanceId
                // Tasks.await blocks its thread, which is why update switches to Dispatchers.IO
                // first.
                firebaseAppInstanceId = Tasks.await(instanceIdTask)
            } catch (e: Exception) {
            }
        }
    }

}
