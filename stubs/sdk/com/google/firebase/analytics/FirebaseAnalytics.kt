// Stand-in for Firebase Analytics (not reachable here): only the members this app calls. Events
// go nowhere; the app instance id is a random UUID kept for this install.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseAnalytics private constructor(private val context: Context) {

    val appInstanceId: Task<String>
        get() {
            val prefs = context.getSharedPreferences("stand_in_firebase_analytics", Context.MODE_PRIVATE)
            val id = prefs.getString("app_instance_id", null) ?: UUID.randomUUID().toString().replace("-", "").also {
                prefs.edit().putString("app_instance_id", it).apply()
            }
            return Tasks.forResult(id)
        }

    fun logEvent(name: String, params: Bundle?) {}

    /**
     * The id is dropped here; the real call attaches it to later events.
     */
    fun setUserId(id: String?) {}

    companion object {
        @Volatile
        private var instance: FirebaseAnalytics? = null

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics =
            instance ?: synchronized(this) {
                instance ?: FirebaseAnalytics(context.applicationContext).also { instance = it }
            }
    }
}
