// Stand-in for the Facebook SDK core (not reachable here): only the members this app calls.
package com.facebook

import android.content.Intent
import com.facebook.login.LoginManager
import java.util.Date

object FacebookSdk {
    /**
     * Always true here; the real SDK answers whether it has been initialized.
     */
    @JvmStatic
    fun isInitialized(): Boolean = true
}

class FacebookException(message: String?) : RuntimeException(message)

interface FacebookCallback<RESULT> {
    fun onSuccess(result: RESULT)
    fun onCancel()
    fun onError(error: FacebookException)
}

/** A token as the login result brought it; valid for 60 days, like a long-lived user token. */
class AccessToken(val token: String) {
    val expires = Date(System.currentTimeMillis() + 60L * 24 * 60 * 60 * 1000)
    val isExpired: Boolean get() = Date().after(expires)

    companion object {
        @Volatile
        internal var current: AccessToken? = null

        @JvmStatic
        fun getCurrentAccessToken(): AccessToken? = current
    }
}

interface CallbackManager {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    object Factory {
        @JvmStatic
        fun create(): CallbackManager = LoginManager.CallbackManagerImpl()
    }
}
