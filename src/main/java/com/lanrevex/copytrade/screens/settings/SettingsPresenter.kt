/*
 * Drives the settings screen: it loads the user's profile and linked social accounts, and links or
 * unlinks providers through the server API. init builds the SocialApiHelper that runs the Google
 * and Facebook sign-in flows, so it must run before any method that uses socApi. A successful
 * provider sign-in comes back through onSocialSuccess, which posts the token and then reruns init
 * to reload everything. Errors routed through this presenter's onError also sign out of the social
 * SDKs.
 */
package com.lanrevex.copytrade.screens.settings

import android.content.Intent
import android.widget.Toast

import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.tasks.Task
import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.data.pref.Pref
import com.lanrevex.copytrade.model.ConnectedSocialAnswer
import com.lanrevex.copytrade.model.UserProfile
import com.lanrevex.copytrade.screens.base.BasePresenter
import com.lanrevex.copytrade.screens.base.BaseView
import com.lanrevex.copytrade.screens.base.SocialApiHelper
import com.lanrevex.copytrade.utils.AnalyticsUtils

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import okhttp3.MultipartBody

class SettingsPresenter(val activity: SettingsActivity) :
    BasePresenter<SettingsPresenter.SettingsView>(),
    SocialApiHelper.SocialAuthListener {

    /**
     * Assigned only in init; calling signGoogle, signFacebook or the handle methods before init
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var socApi: SocialApiHelper

    interface SettingsView : BaseView {
        fun onUpdateSettingInfo(userProfile: UserProfile?)
        fun onUpdateSocialInfo(provider: String?, isConnected: Boolean?)
    }

    override fun init() {
        socApi = SocialApiHelper(activity, baseApi, this)

        // Each returned entry updates one provider row in the view through updateAllSocialInfo.
        baseApi.getSocialProfileConnected("google")
            .subscribe(
                {
                    updateAllSocialInfo(it)
                },
                {
                    onError(it)
                }
            )

        baseApi.profile(Pref.token)
            .doOnSubscribe { view?.onVisiblePreloader(true) }
            .doOnTerminate { view?.onVisiblePreloader(false) }
            .subscribe(
                {
                    // Stored in dataManager as well as shown, so later readers there see the
                    // freshly loaded profile.
                    dataManager.userProfile = it
                    view?.onUpdateSettingInfo(it)
                },
                {
                    view?.onError(it)
                }
            )

        if(socApi.checkFacebookAttachAccount() != null) {
            view?.onUpdateSocialInfo("google", true)
        }
    }

    private fun updateAllSocialInfo(arrayList: ArrayList<ConnectedSocialAnswer>) {
        arrayList.forEach {
            view?.onUpdateSocialInfo(it.provider, it.isConnected)
        }
    }

    fun signGoogle() {
        socApi.signGoogle()
    }

    fun signFacebook() {
        socApi.signFacebook()
    }

    fun removeSocialProfile(provider: String?) {
        // The provider is lowercased before it is sent and again when it is reported back, so
        // "Google" is both sent and shown as "google"; null becomes an empty string for the
        // request.
        baseApi.removeSocialProfile(provider?.lowercase(Locale.getDefault()).orEmpty())
            .doOnSubscribe { view?.onVisiblePreloader(true) }
            .doOnTerminate { view?.onVisiblePreloader(false) }
            .subscribe(
                {
                    view?.onUpdateSocialInfo(provider?.lowercase(Locale.getDefault()), false)
                },
                ::onError
            )
    }

    override fun onSocialSuccess(provider: String, token: String, onCheck: () -> Unit) {
        baseApi.addSocialProfile(provider, token, onCheck)
            .doOnSubscribe { view?.onVisiblePreloader(true) }
            .doOnTerminate { view?.onVisiblePreloader(false) }
            .subscribe(
                {
                    // Rerunning init recreates socApi and refetches both profile and social state,
                    // so the newly linked provider shows as connected.
                    init()
                },
                ::onError
            )
    }

    fun socialsLogout() {
        socApi.destroy()
    }

    override fun onCancel() {
    }

    fun handleGoogleSignInResult(signedInAccountFromIntent: Task<GoogleSignInAccount>?) {
        signedInAccountFromIntent?.let {
            socApi.handleGoogleSignInResult(it)
        }
    }

    fun handleFacebook(requestCode: Int, resultCode: Int, data: Intent?) {
        socApi.callbackFacebook(requestCode, resultCode, data)
    }

    override fun onError(throwable: Throwable?) {
        // Social sessions are cleared on every error routed here, including ones unrelated to
        // social login, such as a failed avatar upload.
        socialsLogout()
        view?.onError(throwable)
    }

    override fun logout() {
        super.logout()
        socialsLogout()
    }

    fun updateAvatar(file: MultipartBody.Part) {
        Toast.makeText(App.context, activity.getString(R.string.image_start), Toast.LENGTH_SHORT).show()
        GlobalScope.launch(Dispatchers.IO) {
            // The upload result is discarded; flatMap chains a fresh profile fetch so the stored
            // profile carries the new avatar.
            baseApi.uploadAvatar(file).flatMap {
                baseApi.profile(Pref.token)
            }.subscribe(
                {
                    dataManager.userProfile = it
                    AnalyticsUtils.trackCommonEvent("update_avatar", null)
                    Toast.makeText(App.context, activity.getString(R.string.image_loaded), Toast.LENGTH_SHORT).show()
                },
                ::onError
            )
        }
    }
}
