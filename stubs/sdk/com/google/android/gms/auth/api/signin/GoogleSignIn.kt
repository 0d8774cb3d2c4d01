// Stand-in for Google Sign-In of Google Play services (not reachable here): only the members this
// app calls. The sign-in Intent opens nothing; its result Intent carries the account and token
// under the EXTRA_* names below (a test sets them on the result Intent).
package com.google.android.gms.auth.api.signin

import android.accounts.Account
import android.app.Activity
import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.ConcurrentHashMap

object GoogleSignIn {
    const val ACTION_SIGN_IN = "com.google.android.gms.auth.stand_in.SIGN_IN"
    /** E-mail of the signed-in account (String). */
    const val EXTRA_EMAIL = "com.google.android.gms.auth.stand_in.EMAIL"
    /** Token that GoogleAuthUtil.getToken answers for that account (String). */
    const val EXTRA_TOKEN = "com.google.android.gms.auth.stand_in.TOKEN"
    /** A failed sign-in: its status code (Int), e.g. CommonStatusCodes.NETWORK_ERROR. */
    const val EXTRA_STATUS_CODE = "com.google.android.gms.auth.stand_in.STATUS_CODE"

    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED: a result without an account. */
    private const val SIGN_IN_CANCELLED = 12501

    internal val tokens = ConcurrentHashMap<String, String>()

    @Volatile
    private var lastAccount: GoogleSignInAccount? = null

    /**
     * The options are ignored here; the real client signs in with the scopes they request.
     */
    @JvmStatic
    fun getClient(activity: Activity, options: GoogleSignInOptions): GoogleSignInClient =
        GoogleSignInClient(activity.packageName)

    /**
     * This answers only the last account signed in during this process; the real call reads stored
     * sign-in state, which outlasts the process.
     */
    @JvmStatic
    fun getLastSignedInAccount(context: Context): GoogleSignInAccount? = lastAccount

    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val email = data?.getStringExtra(EXTRA_EMAIL)
        if (data == null || data.hasExtra(EXTRA_STATUS_CODE) || email == null) {
            val code = data?.getIntExtra(EXTRA_STATUS_CODE, SIGN_IN_CANCELLED) ?: SIGN_IN_CANCELLED
            return Tasks.forException(ApiException(code))
        }
        data.getStringExtra(EXTRA_TOKEN)?.let { tokens[email] = it }
        val account = GoogleSignInAccount(email)
        lastAccount = account
        return Tasks.forResult(account)
    }

    internal fun revoke() {
        lastAccount?.let { tokens.remove(it.email) }
        lastAccount = null
    }
}

class GoogleSignInClient internal constructor(packageName: String) {
    val signInIntent: Intent = Intent(GoogleSignIn.ACTION_SIGN_IN).setPackage(packageName)

    /**
     * This completes at once; the real call revokes access through the server and completes later.
     */
    fun revokeAccess(): Task<Void> {
        GoogleSignIn.revoke()
        return Tasks.forResult(null)
    }
}

class GoogleSignInAccount internal constructor(val email: String) {
    val account: Account? = Account(email, "com.google")
}

class GoogleSignInOptions private constructor() {
    class Builder(options: GoogleSignInOptions) {
        fun requestEmail(): Builder = this
        fun requestProfile(): Builder = this
        fun requestId(): Builder = this
        fun build(): GoogleSignInOptions = GoogleSignInOptions()
    }

    companion object {
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions()
    }
}
