/*
 * Runs the account settings screen: the presenter delivers the profile through
 * onUpdateSettingInfo, which fills the header and rows and wires every row's click action.
 * Language, social-profile and verification pages open inside flSettingsContainer through
 * onAttachInnerFragment, which switches the toolbar header to an inner-page state. Back, toolbar
 * back and unlink restore that header with changeToolbarToBaseState, using the cached name and
 * isVerified. The avatar flow starts at the fab, which stores a target path in pictureImagePath.
 * onActivityResult then turns the returned image into a multipart part, uploads it and shows it.
 * Logout and language change end the activity with a "resultCode" extra for the caller.
 */
package com.lanrevex.copytrade.screens.settings

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Environment
import android.os.SystemClock
import android.transition.TransitionManager
import android.util.Log
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.appsflyer.AFInAppEventParameterName
import com.appsflyer.AFInAppEventType
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.material.appbar.AppBarLayout
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.UserProfile
import com.lanrevex.copytrade.screens.base.BaseActivity
import com.lanrevex.copytrade.screens.base.BaseDialog
import com.lanrevex.copytrade.screens.base.BaseFragment
import com.lanrevex.copytrade.screens.dialogs.ChangeEditTextDialog
import com.lanrevex.copytrade.screens.language.LanguageFragment
import com.lanrevex.copytrade.screens.verificationdocs.VerificationFragment
import com.lanrevex.copytrade.utils.AnalyticsUtils
import com.lanrevex.copytrade.utils.AppConstant
import com.lanrevex.copytrade.utils.CircleTransform
import com.lanrevex.copytrade.utils.convertIntentToFile
import com.lanrevex.copytrade.utils.getMimeType
import com.lanrevex.copytrade.utils.takePhoto
import com.lanrevex.copytrade.utils.LocalizationUtils
import com.lanrevex.copytrade.utils.goToMarket
import com.lanrevex.copytrade.utils.showErrorForFields
import com.lanrevex.copytrade.utils.showSnapMessage
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.activity_settings.*

import java.io.File
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

class SettingsActivity : BaseActivity(), AppBarLayout.OnOffsetChangedListener,
    SettingsPresenter.SettingsView, BaseDialog.DialogCallback, SocialProfileFragment.SocialProfileFragmentListener {

    /**
     * Built with this activity as its view and attached in onCreate after the layout exists, so
     * its callbacks can reach the synthetic views.
     */
    private val presenter = SettingsPresenter(this)
    /**
     * Holds the last avatar part built in onActivityResult; it is only assigned and then handed to
     * presenter.updateAvatar.
     */
    private var file: MultipartBody.Part? = null
    /**
     * Cached header name, written by onUpdateSettingInfo and restored into tvName when the toolbar
     * returns to the settings state.
     */
    private var name = ""
    /**
     * Cached verification flag so changeToolbarToBaseState can re-apply the header badge without a
     * fresh profile.
     */
    private var isVerified: Boolean? = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AnalyticsUtils.trackCommonEvent(
            AFInAppEventType.CONTENT_VIEW,
            HashMap(hashMapOf(AFInAppEventParameterName.CONTENT_TYPE to "settings",
                AFInAppEventParameterName.CONTENT_ID to "main"))
        )
        setContentView(R.layout.activity_settings)
        presenter.onAttachPresenter(this)
        toolbarSettings.setNavigationOnClickListener { onToolbarBackPressed() }

        fab.setOnClickListener {

            // Names the shot by local time, eight date digits, an underscore, six time digits,
            // then .jpg, so successive photos get distinct files.
            val fileName = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date()) + ".jpg"
            pictureImagePath = this.applicationContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.absolutePath + "/" + fileName
            // The same path is kept in pictureImagePath because a camera result usually carries no
            // Uri and onActivityResult must find the file by that path.
            takePhoto(AppConstant.REQUEST_CODE_PERMISSION_CAMERA_PROFILE_SETTINGS, pictureImagePath.orEmpty())?.let { startActivityForResult(it, AppConstant.REQUEST_CODE_IMAGE_SELECTED) }

        }

        Log.d("SettingsActivity", "onCreate")
    }

    /**
     * Target file of the last camera launch; read back in onActivityResult when the result intent
     * has no data Uri.
     */
    private var pictureImagePath: String? = null

    /**
     * The badge shows only when the user is verified and the main settings header is shown; a null
     * flag counts as not verified.
     */
    private fun updateHeaderVerificationStatus(isVerified: Boolean?, isShow: Boolean) {
        tvStatus?.apply {
            if (isVerified == true && isShow) {
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }
    }

    override fun onUpdateSettingInfo(userProfile: UserProfile?) {

        // A null profile or missing name part is rendered by the string template as the text null.
        tvName.text = "${userProfile?.firstName} ${userProfile?.lastName}"
        name = tvName.text.toString()
        // apply runs on the nullable Boolean itself, so this both caches it in the isVerified
        // field and passes the same value on.
        updateHeaderVerificationStatus(userProfile?.isVerified.apply { isVerified = this },true)
        tvPhoneNumber.text = userProfile?.phone
        tvEmail.text = userProfile?.email
        tvAddress.text = "${userProfile?.countryCode}, ${userProfile?.address}, ${userProfile?.city}"

        val sdf = SimpleDateFormat("dd MMMM, yyyy", Locale.ENGLISH)
        sdf.timeZone = TimeZone.getTimeZone("EET")
        // The birthday is in seconds and is scaled to milliseconds. For example, 86400 becomes
        // 86,400,000 ms, which is shown in EET as 02 January, 1970. A missing birthday falls back
        // to 0 and shows the epoch date.
        tvBirthday.text = sdf.format((userProfile?.birthday ?: 0L) * 1000)

        // Hidden only for an empty nickname; a null nickname makes the comparison false, so the
        // container stays visible with no text.
        flContestContainer.visibility = if (userProfile?.contestNickname?.isEmpty() == true) View.GONE else View.VISIBLE
        tvContestName.text = userProfile?.contestNickname

        Picasso.get().load(userProfile?.avatarUrl).placeholder(R.drawable.ic_avatar).transform(
            CircleTransform()
        ).into(ivAvatar)

        flPhone.setOnClickListener {
            // The dialog reports back through dialogResult, which reloads the profile.
            ChangeEditTextDialog.newInstance(this).show(supportFragmentManager, "")
        }

        tvVersion.text =
            "${resources.getString(R.string.Version)} 1.9.2"

        // Fades the scroll content in once data is bound.
        ntScroll.animate().alpha(1f).start()

        tvLanguage.text = LocalizationUtils.getCurrentLocale()?.languageTitle

        flLanguage.setOnClickListener {
            onAttachInnerFragment(
                LanguageFragment(),
                resources.getString(R.string.language)
            )
        }

        flGoogleInfoAccount.setOnClickListener {

            // A visible email label means the account is linked, as set by onUpdateSocialInfo, so
            // the row opens the profile page; otherwise it starts sign-in.
            if (tvGoogleEmail.visibility == View.VISIBLE) {

                val socialProfile = SocialProfileFragment().apply {
                    addArguments("google")
                    setListener(this@SettingsActivity)
                }
                onAttachInnerFragment(
                    socialProfile, resources.getString(R.string.google)
                )
                flSettingsContainer.visibility = View.VISIBLE
            } else {
                presenter.signGoogle()
            }
        }

        flFacebookInfoAccount.setOnClickListener {

            if (tvFacebookEmail.visibility == View.VISIBLE) {
                val socialProfile = SocialProfileFragment().apply {
                    addArguments("facebook")
                    setListener(this@SettingsActivity)
                }
                onAttachInnerFragment(
                    socialProfile, resources.getString(R.string.facebook)
                )
            } else {
                presenter.signFacebook()
            }
        }

        flLogout.setOnClickListener { onLogout() }

        // Local to this call and captured by the listener, so each profile refresh resets the
        // debounce.
        var lastClickVerificationTime = 0L
        if (userProfile?.isVerified != true) {
            icArrowVerificationStatus.visibility = View.VISIBLE
            tvVerificationStatus.text = getString(R.string.Not_verified)

            icVerificationStatus.setColorFilter(
                ContextCompat.getColor(
                    applicationContext,
                    R.color.orange
                ), PorterDuff.Mode.SRC_ATOP
            )

            flVerificationStatus.isClickable = true
            flVerificationStatus.setOnClickListener {
                // Ignores taps within 1000 ms of the last accepted one. For example, an accepted
                // tap at 5000 ms followed by one at 5600 ms is dropped, because 600 < 1000.
                if (SystemClock.elapsedRealtime() - lastClickVerificationTime < 1000) {
                    return@setOnClickListener
                }
                lastClickVerificationTime = SystemClock.elapsedRealtime()

                onAttachInnerFragment(
                    VerificationFragment(),
                    resources.getString(R.string.verification_request)
                )
            }

        } else {
            icArrowVerificationStatus.visibility = View.GONE
            tvVerificationStatus.text = getString(R.string.Verified)

            icVerificationStatus.setColorFilter(
                ContextCompat.getColor(
                    applicationContext,
                    R.color.gray_dark
                ), PorterDuff.Mode.SRC_ATOP
            )

            // Verified users get no click listener here and the row is made non-clickable.
            flVerificationStatus.isClickable = false
        }

        // When the presenter reports a newer version, the row becomes visible and opens the store
        // listing.
        if (presenter.isNeedBadgeNewVersion()) {
            llNewVersion.visibility = View.VISIBLE
            llNewVersion.setOnClickListener { goToMarket(this) }
        } else {
            llNewVersion.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Signs out of the social SDKs when the screen is destroyed.
        presenter.socialsLogout()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is passed to the Facebook handler first, whatever the request code.
        presenter.handleFacebook(requestCode, resultCode, data)
        if (requestCode == AppConstant.REQUEST_CODE_GOOGLE_SIGN_IN) {
            val completedTask = GoogleSignIn.getSignedInAccountFromIntent(data)
            presenter.handleGoogleSignInResult(completedTask)
        }

        if (requestCode == AppConstant.REQUEST_CODE_IMAGE_SELECTED) {

            // A picker result carries a Uri that is converted to a File. A camera result has none,
            // so the file is rebuilt from the saved pictureImagePath.
            val file = if (data?.data != null) {
                data.convertIntentToFile()
            } else {
               pictureImagePath?.let { File(it) }
            }

            file?.let { imageFile ->
                if (imageFile.exists()) {

                    // Uploaded under the form field "avatar" with a URL-encoded file name; the
                    // media type falls back to image/jpeg when none is detected.
                    this@SettingsActivity.file = MultipartBody.Part.createFormData(
                        "avatar",
                        URLEncoder.encode(imageFile.name, "utf-8"),
                        RequestBody.create(
                            (imageFile.getMimeType() ?: "image/jpeg").toMediaTypeOrNull(),
                            imageFile
                        )
                    )

                    this@SettingsActivity.file?.let {
                        presenter.updateAvatar(it)
                    }

                    // The width is used for both sides, giving a square image to crop to a circle;
                    // before layout, when the width is 0, it falls back to 40 px.
                    Picasso.get().load(imageFile.canonicalFile)
                        .resize(
                            if (ivAvatar.measuredWidth > 0) ivAvatar.measuredWidth else 40,
                            if (ivAvatar.measuredWidth > 0) ivAvatar.measuredWidth else 40
                        )
                        .centerCrop()
                        .placeholder(R.drawable.ic_avatar)
                        .transform(CircleTransform())
                        .into(ivAvatar)
                }
            }

        }
    }

    override fun onUpdateSocialInfo(provider: String?, isConnected: Boolean?) {
        // Rows are found by a view tag equal to the provider string, so the provider must match a
        // tag in the layout or nothing changes.
        ntScroll.findViewWithTag<TextView>(provider)?.apply {

            // Animates the label's appearance or removal within its parent row.
            TransitionManager.beginDelayedTransition(this.parent as LinearLayout?)

            this.text = if (isConnected == true) getString(R.string.connected) else ""
            this.visibility = if (isConnected == true) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
    }


    /**
     * Restores the main header before the fragment back stack is popped.
     */
    override fun onBackPressed() {
        changeToolbarToBaseState(true)
        super.onBackPressed()
    }

    /**
     * Called by SocialProfileFragment: it restores the header, removes the link on the server side
     * through the presenter, then signs out of the social SDKs.
     */
    override fun onUnlink(string: String) {
        changeToolbarToBaseState(true)
        presenter.removeSocialProfile(string)
        presenter.socialsLogout()
    }

    override fun onError(throwable: Throwable?) {
        showErrorForFields(settingsRoot, throwable)
    }

    override fun dialogResult(results: Any?) {
        // Any dialog result triggers a full reload of the settings data.
        presenter.init()
    }

    override fun onNavigateAction(itemId: Int) {
    }

    /**
     * A true isSettings restores the main header, showing the fab, avatar and cached name. A false
     * value hides them and puts the inner page title into tvName.
     */
    private fun changeToolbarToBaseState(isSettings: Boolean, title: String? = null) {

        fab.animate()
            .scaleX(if (isSettings) 1f else 0f)
            .scaleY(if (isSettings) 1f else 0f)
            .setDuration(200)
            .setInterpolator(AccelerateInterpolator())
            .start()

        ivAvatar.visibility = if (isSettings) View.VISIBLE else View.GONE


        updateHeaderVerificationStatus(isVerified, isSettings)

        fab.isClickable = isSettings

        tvName.textSize = if (isSettings) 15f else 17f

        tvName.text = if (isSettings) name else title

        if (isSettings) {
            ivVerificationHelp?.visibility = View.GONE
            toolbarBuilder.updateToolbarTitle(getString(R.string.settings))
        }

    }

    /**
     * A non-null title is also the fragment tag and back-stack name, so back pops the page. With
     * null, the fragment is added without a back-stack entry.
     */
    override fun onAttachInnerFragment(fragment: BaseFragment, addToBackStack: String?) {
        changeToolbarToBaseState(false, addToBackStack)

        if (addToBackStack != null) {
            supportFragmentManager.beginTransaction().replace(R.id.flSettingsContainer, fragment, addToBackStack)
                .addToBackStack(addToBackStack).commitAllowingStateLoss()
        } else {
            supportFragmentManager.beginTransaction().add(R.id.flSettingsContainer, fragment)
                .commitAllowingStateLoss()
        }
        flSettingsContainer.visibility = View.VISIBLE
    }

    override fun onDetachInnerFragment(fragment: BaseFragment) {
        // Detaches immediately, then hides the container so the settings list shows again.
        supportFragmentManager.beginTransaction().detach(fragment).commitNowAllowingStateLoss()
        flSettingsContainer.visibility = View.GONE
    }

    override fun onVisiblePreloader(visible: Boolean) {
        settingsPreloader.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun onLogout() {
        // The caller tells logout from language change by the "resultCode" extra.
        val intent = Intent()
        intent.putExtra("resultCode", AppConstant.REQUEST_CODE_SETTINGS_LOGOUT)
        finishActivity(AppConstant.REQUEST_CODE_SETTINGS)
        // The result is set before finish so the caller receives it; presenter.logout runs after
        // finish has been requested.
        setResult(Activity.RESULT_OK, intent)
        finish()
        presenter.logout()
    }

    fun changeLanguage() {
        finishActivity(AppConstant.REQUEST_CODE_SETTINGS_CHANGE_LANG)
        setResult(Activity.RESULT_OK, Intent().putExtra("resultCode", AppConstant.REQUEST_CODE_SETTINGS_CHANGE_LANG))
        finish()
    }

    private fun onToolbarBackPressed() {
        // The header is reset here only when exactly one fragment is attached, before the normal
        // back handling runs.
        if (supportFragmentManager.fragments.size == 1) changeToolbarToBaseState(true)
        this@SettingsActivity.onBackPressed()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the result to every attached fragment, since inner pages may have made the
        // request.
        for (fragment in supportFragmentManager.fragments) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }

        if (grantResults.isNotEmpty() && requestCode == AppConstant.REQUEST_CODE_PERMISSION_CAMERA_PROFILE_SETTINGS) {
            // The camera is retried only when every requested permission is granted; otherwise a
            // message appears in the container.
            val isGranted = grantResults.all { it == PackageManager.PERMISSION_GRANTED }
            if (isGranted){
                takePhoto(requestCode)?.let {
                    startActivityForResult(
                        it, AppConstant.REQUEST_CODE_IMAGE_SELECTED
                    )
                }
            } else {
                flSettingsContainer?.let {
                    showSnapMessage(it, getString(R.string.no_permission))
                }
            }
        }

    }

}
