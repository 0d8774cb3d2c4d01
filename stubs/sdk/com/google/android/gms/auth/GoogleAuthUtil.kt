// Stand-in for Google Play services auth (not reachable here): only the members this app calls.
package com.google.android.gms.auth

import android.accounts.Account
import android.content.Context
import com.google.android.gms.auth.api.signin.GoogleSignIn

open class GoogleAuthException(message: String) : Exception(message)

/**
 * There is no main-thread check here; the real getToken refuses to run on the main thread.
 */
object GoogleAuthUtil {
    /**
     * Answers the token that came with this account's sign-in result
     * ([GoogleSignIn.EXTRA_TOKEN]); with none, fails as the service does for an unknown grant.
     */
    @JvmStatic
    fun getToken(context: Context, account: Account?, scope: String): String =
        account?.let { GoogleSignIn.tokens[it.name] }
            ?: throw GoogleAuthException("No token for ${account?.name} ($scope)")
}
