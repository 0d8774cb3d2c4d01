// Stand-in for the Facebook SDK login (not reachable here): only the members this app calls.
// Logging in starts an Intent for result (REQUEST_CODE) that opens nothing; the result Intent that
// comes back carries EXTRA_ACCESS_TOKEN on success or EXTRA_ERROR on failure (a test sets them).
package com.facebook.login

import android.app.Activity
import android.content.Intent
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException

class LoginResult(val accessToken: AccessToken)

class LoginManager private constructor() {

    internal class CallbackManagerImpl : CallbackManager {
        @Volatile
        var callback: FacebookCallback<LoginResult>? = null

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
            if (requestCode != REQUEST_CODE) return false
            val cb = callback ?: return true
            val token = data?.getStringExtra(EXTRA_ACCESS_TOKEN)
            val error = data?.getStringExtra(EXTRA_ERROR)
            when {
                error != null -> cb.onError(FacebookException(error))
                resultCode == Activity.RESULT_OK && token != null -> {
                    val accessToken = AccessToken(token)
                    AccessToken.current = accessToken
                    cb.onSuccess(LoginResult(accessToken))
                }
                else -> cb.onCancel()
            }
            return true
        }
    }

    /**
     * The permissions are ignored here; the real SDK asks the user to grant them.
     */
    fun logInWithReadPermissions(activity: Activity, permissions: Collection<String>?) {
        activity.startActivityForResult(Intent(ACTION_LOGIN).setPackage(activity.packageName), REQUEST_CODE)
    }

    fun registerCallback(callbackManager: CallbackManager?, callback: FacebookCallback<LoginResult>?) {
        (callbackManager as? CallbackManagerImpl)?.callback = callback
    }

    fun unregisterCallback(callbackManager: CallbackManager?) {
        (callbackManager as? CallbackManagerImpl)?.callback = null
    }

    fun logOut() {
        // Only the current token is cleared here; the real logOut also clears the current profile.
        AccessToken.current = null
    }

    companion object {
        /** The SDK's login request code (0xface). */
        const val REQUEST_CODE = 0xface
        const val ACTION_LOGIN = "com.facebook.stand_in.LOGIN"
        /** The access token of a successful login (String), on the result Intent. */
        const val EXTRA_ACCESS_TOKEN = "com.facebook.stand_in.ACCESS_TOKEN"
        /** The message of a failed login (String), on the result Intent. */
        const val EXTRA_ERROR = "com.facebook.stand_in.ERROR"

        private val instance = LoginManager()

        @JvmStatic
        fun getInstance(): LoginManager = instance
    }
}
