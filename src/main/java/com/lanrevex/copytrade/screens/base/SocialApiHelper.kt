/*
 * Runs Facebook and Google sign-in for a host activity and hands the provider name and token to a
 * SocialAuthListener, or reports cancellation and errors after logging an analytics event. For
 * Facebook, signFacebook starts login with a callback, and the host must forward activity results
 * to callbackFacebook so the CallbackManager can deliver them. For Google, signGoogle launches the
 * sign-in intent, and the host passes the resulting task to handleGoogleSignInResult. That method
 * fetches an OAuth token on a background AsyncTask and reports the outcome on the main thread.
 */
package com.lanrevex.copytrade.screens.base

import android.content.Intent
import android.os.AsyncTask

import androidx.appcompat.app.AppCompatActivity

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.GoogleAuthUtil
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.tasks.Task
import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.data.network.api.ApiHelper
import com.lanrevex.copytrade.utils.AnalyticsUtils
import com.lanrevex.copytrade.utils.AppConstant
import com.lanrevex.copytrade.utils.NoConnectivityException

class SocialApiHelper(
    val activity: AppCompatActivity,
    val baseApi: ApiHelper,
    val listener: SocialAuthListener
) {
    private var googleAcc: GoogleSignInAccount? = null
    private val fbPermission = arrayListOf("email")
    private val callbackManagerFB: CallbackManager = CallbackManager.Factory.create()

    interface SocialAuthListener {
        fun onCancel()
        fun onError(throwable: Throwable?)
        fun onSocialSuccess(provider: String, token: String, onCheck: () -> Unit)
    }

    companion object {
        /**
         * signGoogle and revokeGoogleSocialAccess both build their clients from these shared
         * options, so revocation targets the same sign-in configuration.
         */
        val googleSignInOptions: GoogleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .requestId()
                .build()
    }

    private fun addCallback(): FacebookCallback<LoginResult> {
        return object : FacebookCallback<LoginResult> {
            override fun onCancel() {
                listener.onCancel()
            }

            override fun onError(error: FacebookException) = error(error)

            override fun onSuccess(result: LoginResult) {
                val credential = AccessToken.getCurrentAccessToken()
                // The token comes from the SDK-wide current AccessToken rather than from result,
                // so an expired or missing one is reported as an error instead of being passed on.
                if (credential == null || credential.isExpired) {
                    error(IllegalStateException("Expired Facebook token"))
                    return
                }
                listener.onSocialSuccess("facebook", credential.token, {})
            }

            /**
             * Records analytics, notifies the listener, then logs out only if a token exists, so
             * the next attempt starts from a clean state.
             */
            private fun error(throwable: Throwable) {
                sendAnalyticsError("facebook", throwable.message)
                listener.onError(throwable.fillInStackTrace())
                val credential = AccessToken.getCurrentAccessToken()
                if (credential == null) {
                    return
                }
                LoginManager.getInstance().logOut()
            }
        }
    }

    // первый вход с логотом
    fun signFacebook() {
        val manager = LoginManager.getInstance()
        // Because logOut runs first, the check below usually finds no token and the login dialog
        // is started; the direct success branch applies only if a token is still present
        // afterwards.
        manager.logOut()
        val credential = AccessToken.getCurrentAccessToken()
        if (credential == null || credential.isExpired) {
            manager.logInWithReadPermissions(activity, fbPermission)
            // The callback is registered after login starts; this still works because the result
            // arrives later through callbackFacebook.
            manager.registerCallback(callbackManagerFB, addCallback())
            return
        }
        listener.onSocialSuccess("facebook", credential.token, {})
    }

    fun signGoogle() {
        val signInIntent = getGoogleSignInClient().signInIntent
        activity.startActivityForResult(signInIntent, AppConstant.REQUEST_CODE_GOOGLE_SIGN_IN)
    }

    fun handleGoogleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult throws ApiException when sign-in failed, which sends control to the catch
            // block.
            val account = completedTask.getResult(ApiException::class.java)
            Tasks(account).execute()
        } catch (e: ApiException) {
            sendAnalyticsError("google", e.statusCode.toString())
            // Analytics is sent for every status, including the user cancelling. Only a network
            // error is converted to NoConnectivityException, and cancellation produces no listener
            // call.
            when (e.statusCode) {
                CommonStatusCodes.NETWORK_ERROR -> listener.onError(NoConnectivityException())
                // sign-in cancelled by the user
                12501 -> {}
                else -> listener.onError(e)
            }
        }
    }

    private fun getGoogleSignInClient() = GoogleSignIn.getClient(activity, googleSignInOptions)

    internal fun revokeGoogleSocialAccess() {
        // The revocation outcome is ignored.
        getGoogleSignInClient().revokeAccess()
                .addOnCompleteListener { }
    }

    fun destroy() {
        LoginManager.getInstance().unregisterCallback(callbackManagerFB)
    }

    /**
     * Returns the last signed-in Google account, or null if there is none.
     */
    fun checkFacebookAttachAccount() = GoogleSignIn.getLastSignedInAccount(App.context)

    fun callbackFacebook(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManagerFB.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * GoogleAuthUtil.getToken blocks, so it runs off the main thread here.
     */
    private inner class Tasks(val account: GoogleSignInAccount?) : AsyncTask<Void, Void, String>() {
        override fun doInBackground(vararg params: Void?): String {
            return try {
                googleAcc = account
                val token = GoogleAuthUtil.getToken(App.context, account?.account, App.context.getText(R.string.google_scope).toString())
                token
            } catch (e: Exception) {
                // Errors are forwarded on the UI thread, and returning an empty string makes
                // onPostExecute skip the success call, so the listener hears only one outcome.
                activity.runOnUiThread {
                    sendAnalyticsError("google", e.message)
                    listener.onError(e)
                }
                ""
            }
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            result?.takeIf { it.isNotEmpty() }?.let {
                // When the listener invokes onCheck, Google access is revoked. destroy then
                // unregisters the Facebook callback even after a Google sign-in.
                listener.onSocialSuccess("google", it, {
                    revokeGoogleSocialAccess()
                })
                destroy()
            }
        }
    }

    /**
     * msg.toString() turns a null message into the text "null" rather than dropping the entry.
     */
    private fun sendAnalyticsError(provider: String, msg: String?) {
        AnalyticsUtils.trackCommonEvent(
                "social_login_error",
                hashMapOf("provider" to provider, "message" to msg.toString())
        )
    }

}
