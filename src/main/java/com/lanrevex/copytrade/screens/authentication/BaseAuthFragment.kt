/*
 * Shared base for authentication screens: it holds a social sign-in helper, swaps auth fragments
 * into the inner container, and turns failures into feedback for the user. onAttachSocialApi must
 * run before signGoogle, signFacebook or the activity-result forwarding can do anything. Each of
 * those goes through the nullable helper and does nothing while it is null. onError first destroys
 * the helper and hides the preloader. It then handles the failure either by its message text or by
 * the field-error map parsed from the server body.
 */
package com.lanrevex.copytrade.screens.authentication

import android.content.Intent
import android.text.TextUtils
import android.util.Patterns
import androidx.annotation.CallSuper
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.material.textfield.TextInputLayout
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.ServerError
import com.lanrevex.copytrade.screens.authentication.devicevalidate.DeviceValidateFragment
import com.lanrevex.copytrade.screens.authentication.login.ForgotPasswordFragment
import com.lanrevex.copytrade.screens.authentication.login.SignInFragment
import com.lanrevex.copytrade.screens.base.BaseFragment
import com.lanrevex.copytrade.screens.base.SocialApiHelper
import com.lanrevex.copytrade.utils.AppConstant
import com.lanrevex.copytrade.utils.convertToObject
import com.lanrevex.copytrade.utils.showSnapMessage

abstract class BaseAuthFragment : BaseFragment(), SocialApiHelper.SocialAuthListener {

    /**
     * Stays null until onAttachSocialApi runs, and is destroyed both on errors and in onDestroy.
     */
    private var socApi: SocialApiHelper? = null

    @CallSuper
    fun onAttachSocialApi(){
        socApi = SocialApiHelper(rootActivity, baseApi, this)
    }

    fun signGoogle() = socApi?.signGoogle()

    fun signFacebook() = socApi?.signFacebook()

    /**
     * Replaces whatever is in flMainInnerContainer. The four animations are enter, exit, pop-enter
     * and pop-exit, and animFromLeft picks between the two slide sets. The transaction is not
     * added to the back stack, and commitAllowingStateLoss lets it run even after state has been
     * saved.
     */
    fun onAttachInnerFragment(fragment: BaseAuthFragment, animFromLeft: Boolean = true, addToBackStack: String? = null) {
        rootActivity.supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                        if (animFromLeft) R.anim.slide_left else R.anim.slide_left2,
                        if (animFromLeft) R.anim.slide_right else R.anim.slide_right2,
                        if (!animFromLeft) R.anim.slide_left else R.anim.slide_left2,
                        if (animFromLeft) R.anim.slide_left2 else R.anim.slide_left)
                .replace(R.id.flMainInnerContainer, fragment).commitAllowingStateLoss()
    }

    @CallSuper
    override fun onError(throwable: Throwable?) {
        socApi?.destroy()
        rootActivity.onVisiblePreloader(false)
        try {
            // Known message strings are handled here and return early. Any other message falls
            // through to parsing the server error body below.
            when (throwable?.message) {
                "deviceNotValidated" -> {
                    onAttachInnerFragment(DeviceValidateFragment())
                    return
                }
                "HTTP 502 Internal Server Error" -> {
                    view?.showSnapMessage(resources.getString(R.string.error_server))
                    return
                }
                "HTTP 500 Internal Server Error" -> {
                    view?.showSnapMessage(resources.getString(R.string.error_server))
                    return
                }
                "noInternet" -> {
                    view?.showSnapMessage(resources.getString(R.string.internet_connection_problem))
                    return
                }
                else -> {

                }
            }
            // Each entry of the server errors map is handled by its key. If the throwable does not
            // yield an errors map, the generic server error is shown instead.
            throwable?.convertToObject<ServerError>()?.errors?.let { map ->
                map.forEach {
                    if (it.key == "email" && this is SignInFragment) {
                        this.goToForgotPassword("verify_email")
                    } else if (it.key == "email" && this is ForgotPasswordFragment) {
                        this.view?.showSnapMessage(getString(R.string.send_new_verification))
                    } else if (it.key == "_") {
                        view?.showSnapMessage("${it.value}")
                    } else {
                        // A field error finds its TextInputLayout through a view tag equal to the
                        // key and shows the first item of the value list. For example, key
                        // "password" with ["too short"] shows "too short" under that field. Keys
                        // with no tagged view are skipped.
                        val text = view?.findViewWithTag<TextInputLayout>(it.key)
                        text?.apply {
                            error = (it.value as? ArrayList<*>)?.get(0).toString()
                        }
                    }
                }
            } ?: view?.showSnapMessage(resources.getString(R.string.error_server))
        } catch (e: Exception) {
            // Any exception thrown while showing feedback is printed and swallowed, so handling an
            // error cannot itself crash the screen.
            e.printStackTrace()
        }
    }

    override fun onDetach() {
        super.onDetach()
        onDetachInnerFragment(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        socApi?.destroy()
    }

    @CallSuper
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes to the Facebook callback, but only the Google request code is read as
        // a Google sign-in result.
        socApi?.callbackFacebook(requestCode, resultCode, data)
        if (requestCode == AppConstant.REQUEST_CODE_GOOGLE_SIGN_IN)
            socApi?.handleGoogleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data))
    }

    fun isEmailValid(email: String): Boolean {
        // Empty input is rejected before the platform email pattern is tried.
        return !(TextUtils.isEmpty(email)) && Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

}
