/*
 * Drives the app's start flow. On launch it reads any deep link, then either checks a stored token
 * by loading the profile or, with no token, sends the user to the sign-in or rating screen. Once a
 * profile arrives, checkToken fills dataManager and the view, syncs the language and loads the
 * wallet, and only then lets showStartScreen pick the first menu item. Deep links are parked in
 * Pref.deepLinkStartScreen by checkDeepLink, buildDeepLink or the profile's ddlId, and
 * showStartScreen reads and clears that value. State is shared through Pref and dataManager, and
 * all navigation goes through the nullable view.
 */
package com.lanrevex.copytrade.screens

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.data.pref.Pref
import com.lanrevex.copytrade.model.UserProfile
import com.lanrevex.copytrade.model.WalletInfo
import com.lanrevex.copytrade.screens.authentication.login.RestorePasswordActivity
import com.lanrevex.copytrade.screens.base.BasePresenter
import com.lanrevex.copytrade.screens.base.BaseView
import com.lanrevex.copytrade.utils.AnalyticsUtils
import com.lanrevex.copytrade.utils.BloomreachUtils
import com.lanrevex.copytrade.utils.IntercomUtils
import com.lanrevex.copytrade.utils.LocalizationUtils
import com.lanrevex.copytrade.utils.UserLocale
import com.lanrevex.copytrade.utils.Utils
import com.lanrevex.copytrade.utils.getAppsFlyerUID
import com.lanrevex.copytrade.utils.showSnapMessage
import com.lanrevex.copytrade.utils.startChat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Keeps the hosting activity so it can read its intent, start activities, find views and finish it
 * when the locale changes.
 */
class StartPresenter(private val activity: StartActivity) : BasePresenter<StartPresenter.StartView>() {

    /**
     * Entry point of the start flow. With isBackFromBackground true, a stored token still reloads
     * profile and wallet, but showStartScreen is not called, so the current screen stays.
     */
    fun startPlatform(isBackFromBackground: Boolean = false) {
        // Runs first so an intent path is saved in Pref before the profile request can read it;
        // the dynamic-link lookup inside is asynchronous and may finish later.
        checkDeepLink()
        if (Pref.token.isNotEmpty())
            checkToken(Pref.token, isBackFromBackground)
        else if (Pref.token.isEmpty()) {
            BloomreachUtils.identifyCustomer()
            baseApi.getOffersList()
                    .subscribe({ offerList ->
                        dataManager.avalibleOffers = offerList
                    }, {})
            // hasAccount is set true after any successful profile load, so returning users land on
            // sign-in and new ones on the rating screen.
            if (Pref.hasAccount) {
                view?.onNavigateAction(R.id.menu_sign_in)
            } else {
                view?.onNavigateAction(R.id.master_rating)
            }
        }
    }

    /**
     * Picks the start menu item from dataManager.userProfile. No profile gives sign-in, incomplete
     * registration gives account creation, and a complete profile gives the copier area unless a
     * stored deep link maps to a visible menu item.
     */
    fun showStartScreen() {
        var menuId = R.id.menu_sign_in
        dataManager.userProfile?.let { profile ->

            if (profile.isRegisterComplete()) {
                menuId = R.id.menu_copier_area

                Utils.showRateUs(activity.supportFragmentManager, "start")

                Log.d("DDLID ", "showStartScreen it.ddlId = ${Pref.deepLinkStartScreen}")
                val startScreenDeeplink = Pref.deepLinkStartScreen
                // A stored deep link is tried once. Whether it resolves, maps to a hidden item or
                // maps to nothing, it is tracked and then cleared, so the next call falls back to
                // the copier area.
                if(!startScreenDeeplink.isNullOrEmpty()) {
                    // Example: if the view maps the path to an id that isVisibleMenuItem reports
                    // as false, menuId stays menu_copier_area and deep_link_broken is logged.
                    view?.getMenuIdByStartScreenDeepLink(startScreenDeeplink)?.let {
                        if(view?.isVisibleMenuItem(it) == true) {
                            menuId = it
                            AnalyticsUtils.trackCommonEvent("deep_link", hashMapOf("deepLinkStartScreen" to Pref.deepLinkStartScreen.toString()))
                        } else {
                            AnalyticsUtils.trackCommonEvent("deep_link_broken", hashMapOf("deepLinkStartScreen" to Pref.deepLinkStartScreen.toString()))
                        }
                    } ?: kotlin.run {
                        AnalyticsUtils.trackCommonEvent("deep_link_broken", hashMapOf("deepLinkStartScreen" to Pref.deepLinkStartScreen.toString()))
                    }
                    Pref.deepLinkStartScreen = ""
                }

            } else {
                menuId = R.id.menu_creating_account
            }
        }

        view?.onNavigateAction(menuId)
    }

    /**
     * Reads deep links from two sources. A dynamic link is resolved asynchronously, with listeners
     * bound to the activity lifecycle. The plain intent data path is stored at once, so an
     * app_deeplinks dynamic link handled later can overwrite it.
     */
    fun checkDeepLink() {
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(activity.intent)
                .addOnSuccessListener(activity) { pendingDynamicLinkData ->
                    if (pendingDynamicLinkData != null) {
                        buildDeepLink(pendingDynamicLinkData)
                    }
                }
                .addOnFailureListener(activity) { e ->
                    Log.w(StartPresenter::class.java.name,
                            "DeepLink error: $e")
                }
        activity.intent?.data?.path?.let {
            Pref.deepLinkStartScreen = it
            Log.d("DDLID ", "StartPresenter.checkDeepLink activity.intent.data.path deepLinkStartScreen = ${Pref.deepLinkStartScreen}")
        }
    }

    /**
     * Handles a resolved dynamic link. Any link_key is reported as a mail click whatever else the
     * link holds. Without a refid, the path selects email verification, password restore or an
     * in-app start screen; with a refid, the referral branch runs instead.
     */
    private fun buildDeepLink(pendingDynamicLinkData: PendingDynamicLinkData) {
        Log.w(StartPresenter::class.java.name, "Found deepLink: ${pendingDynamicLinkData.link}")
        pendingDynamicLinkData.link?.also {
            it.getQueryParameter("link_key")?.let { key ->
                baseApi.registerMailClick(key).subscribe({}, {})
            }

            val ref_id = it.getQueryParameter("refid")
            if (ref_id.isNullOrEmpty()) {
                if (it.path == "/verification/email/") {
                    val tempToken = it.getQueryParameter("code")
                    tempToken?.let {
                        checkTempTokenFromDeepLink(tempToken)
                    }
                } else if (it.pathSegments.size > 0 && it.pathSegments[0] == "password-restore") {
                    // The last path segment is taken as the restore code. The restore screen opens
                    // only when no token is stored, after sign-in has been selected underneath it.
                    it.pathSegments.last()?.let { code ->
                        if (Pref.token == "") {
                            val intent = Intent(activity, RestorePasswordActivity::class.java)
                            intent.putExtra("code", code)
                            view?.onNavigateAction(R.id.menu_sign_in)
                            activity.startActivity(intent)
                        }
                    }
                } else if (it.pathSegments.size > 0 && it.pathSegments[0] == "app_deeplinks") {
                    // Example: the path /app_deeplinks/wallet/ is stored as wallet, because the
                    // prefix is cut off and the slashes around the rest are trimmed.
                    it.path?.let { path ->
                        Pref.deepLinkStartScreen = path.substringAfter("/app_deeplinks/").trim('/')
                        Log.d("DDLID ", "StartPresenter.buildDeepLink app_deeplinks deepLinkStartScreen = ${Pref.deepLinkStartScreen}")
                    }
                }
            } else {
                // The value used in Pref.ref_id blocks this branch. Otherwise the referral open is
                // tracked, the user goes to sign-up and the new refid is stored.
                if (Pref.ref_id != "used") {
                    AnalyticsUtils.trackCommonEvent("open_app_from_deep_link_referral", hashMapOf("refid" to pendingDynamicLinkData.link?.getQueryParameter("refid").toString()))

                    view?.onNavigateAction(R.id.menu_sign_up)
                    Pref.ref_id = ref_id
                }

            }
        }
    }

    /**
     * Exchanges the email verification code for a token, then runs the normal token check with it;
     * failures go to the view.
     */
    private fun checkTempTokenFromDeepLink(tempToken: String) {
        baseApi.confirmEmail(tempToken).
                subscribe({answer ->
                    AnalyticsUtils.trackCommonEvent("registration_email_confirmed", null)
                    checkToken(answer.token)
                }, {e ->
                    view?.onError(e)
                })
    }

    /**
     * Loads the profile for a token while the preloader shows; doOnTerminate hides it on success
     * and on error. On success, order matters: the profile is stored in dataManager before
     * initNeedLanguage and checkCopyAvailable read it, and ddlId reaches Pref before
     * updateWallet's callback calls showStartScreen.
     */
    private fun checkToken(token: String, isBackFromBackground: Boolean = false) {

        baseApi.profile(token)
                .doOnSubscribe {
                    view?.onVisiblePreloader(true)
                }
                .doOnTerminate {
                    view?.onVisiblePreloader(false)

                }.subscribe({ profile ->
                    Pref.save("username", profile.email.toString())
                    Pref.hasAccount = true

                    dataManager.userProfile = profile

                    BloomreachUtils.identifyCustomer(profile.email.toString(), true)

                    val map = HashMap<String, String>()
                    map["af_customer_user_id"] = profile.id.toString()
                    AnalyticsUtils.trackCommonEvent("app_init", HashMap(map))

                    AnalyticsUtils.setUserId(dataManager.userProfile?.id.toString())

                    initNeedLanguage()


                    view?.onUpdateProfile(profile)
                    view?.isEnableReferral(profile.isPartner == true || profile.isInviter == true)
                    view?.isEnableTandWin(profile.enableTWShop())
                    view?.isEnablePromocode(false)
                    view?.updateNotificationCount()

                    view?.setSettingsBadge(isNeedBadgeNewVersion())

                    Log.d("DDLID ", "checkToken it.ddlId = ${profile.ddlId}")
                    // A deep link id from the profile replaces any path stored earlier from the
                    // intent.
                    profile.ddlId?.let {
                        Pref.deepLinkStartScreen = it
                    }
                    // showStartScreen waits for the wallet request, whose callback runs on both
                    // success and failure, so navigation still happens when the wallet can't load.
                    updateWallet {
                        if (!isBackFromBackground) {
                            showStartScreen()
                        }
                    }
                    if (!Pref.firebaseToken.isNullOrEmpty()) {
                        sendEventUserLoginSuccess()
                    }

                    FirebaseCrashlytics.getInstance().apply {
                        setUserId(profile.id.toString())
                        setCustomKey("ContestNickname", profile.contestNickname.toString())
                        setCustomKey("appsFlyerUID",  getAppsFlyerUID())
                    }
                    App.mFirebaseAnalytics.setUserId(profile.id.toString())
                    // When the stored last_version differs from this string, a new-version flag is
                    // set and the string saved, so later loads skip this until last_version
                    // changes.
                    if(Pref.last_version != "1.9.2")
                    {
                        Pref.save("last_version_new", true)
                        Pref.save("last_version", "1.9.2")
                    }

                    baseApi.getOffersList()
                            .subscribe({ offerList ->
                                dataManager.avalibleOffers = offerList
                            }, { })
                    // If copying is unavailable for this profile, this logs out, sets the
                    // forbidden flag and navigates to sign-in.
                    checkCopyAvailable()
                }, { error(it) })
    }

    /**
     * Only an explicit false blocks; a null isCopytradingAvailable lets the user stay.
     */
    private fun checkCopyAvailable(){
        dataManager.userProfile?.let { profile ->
            if (profile.isCopytradingAvailable == false) {

                logout()
                dataManager.isShowCopyForbiden = true
                view?.onNavigateAction(R.id.menu_sign_in)

            }
        }
    }

    /**
     * Chooses a language to send to the server. With no preferred locale stored, the profile's
     * mobile language comes first, then a web language other than en, then the current locale.
     * With a preferred locale, the current locale is sent only when it differs from the profile's
     * mobile language.
     */
    private fun initNeedLanguage() {
        if (Pref.preferredLocale() == null)
            if (dataManager.userProfile?.mobileLanguage == null) {

                if (dataManager.userProfile?.webLanguage != null && dataManager.userProfile?.webLanguage != "en") {
                    changeLanguage(dataManager.userProfile?.webLanguage.toString())
                } else {
                    changeLanguage(LocalizationUtils.getCurrentLocale()?.codeLocal.toString())
                }
            } else {

                changeLanguage(dataManager.userProfile?.mobileLanguage.toString())
            }
        else {
            if (dataManager.userProfile?.mobileLanguage != LocalizationUtils.getCurrentLocale()?.codeLocal) {
                changeLanguage(LocalizationUtils.getCurrentLocale()?.codeLocal.toString())
            }
        }
    }

    /**
     * After the server accepts the language, a code that differs from the current locale is looked
     * up in possibleLocales, and an unknown code stops there. A match is saved, this activity
     * finishes and the app is started again from its launch intent so the new locale applies. A
     * code equal to the current locale changes nothing locally.
     */
    private fun changeLanguage(locale: String) {
        baseApi.changeLanguage(locale).subscribe({
            var needLocale: UserLocale? = null

            if (locale != LocalizationUtils.getCurrentLocale()?.codeLocal) {
                for (possibleLocale in LocalizationUtils.possibleLocales) {
                    if (possibleLocale.codeLocal == locale) {
                        needLocale = possibleLocale
                        break
                    }
                }
                if (needLocale == null)
                    return@subscribe
                Pref.save("preffered_locale", needLocale)
                activity.finish()
                val mStartActivity = App.context.packageManager
                        .getLaunchIntentForPackage(App.context.packageName)
                mStartActivity?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                App.context.startActivity(mStartActivity)
            }

        }, {
            view?.onError(it)
        })
    }

    /**
     * Links the stored push token to the user together with whether notifications are enabled; the
     * result and any error are ignored.
     */
    private fun sendEventUserLoginSuccess() = baseApi.linkUserFBToken(Pref.firebaseToken, NotificationManagerCompat.from(App.context).areNotificationsEnabled()).subscribe({}, {})
    private fun sendEventUserLogout() = baseApi.unlinkUserFBToken(Pref.firebaseToken).subscribe({}, {})

    /**
     * callback runs once per call, after success or error. On error, dataManager keeps its
     * previous wallet and the view isn't updated.
     */
    fun updateWallet(callback: () -> Unit) {
        baseApi.walletInfo()
                .subscribe({ walletInfo ->
                    dataManager.walletInfo = walletInfo
                    view?.updateWalletInfo(walletInfo)
                    callback()
                }, { callback() })
    }

    fun initChat() {
        activity.startChat(dataManager.userProfile)
    }

    /**
     * Besides the base logout, it unlinks the push token, resets customer identity to anonymous,
     * hides the connection-problem overlay, clears the profile in the view, refreshes offers and
     * returns to sign-in.
     */
    override fun logout() {
        sendEventUserLogout()
        super.logout()
        AnalyticsUtils.trackCommonEvent("logout_success", null)
        BloomreachUtils.identifyCustomer()
        activity.findViewById<FrameLayout>(R.id.rootConnectionProblem).visibility = View.GONE
        view?.onUpdateProfile(null)
        baseApi.getOffersList()
                .subscribe({ offerList ->
                    dataManager.avalibleOffers = offerList
                }, { })
        view?.onNavigateAction(R.id.menu_sign_in)
        IntercomUtils.logoutUser()
    }

    /**
     * Maps error messages from the profile request to reactions by exact string match. noInternet
     * keeps the user in with the profile cached in Pref; tokenDead logs out; bad-request and
     * server errors go to sign-in. Snack messages need a focused view and are skipped when nothing
     * has focus.
     */
    private fun error(throwable: Throwable) {
        when (throwable.message) {
            "badRequest" -> {
                view?.onNavigateAction(R.id.menu_sign_in)
                activity.currentFocus?.let {
                    showSnapMessage(it, activity.getString(R.string.connection_problem))
                }
            }
            "noInternet" -> {
                dataManager.userProfile = Pref.userProfile()
                view?.onError(throwable)
            }
            "HTTP 500 Internal Server Error" -> {
                view?.onNavigateAction(R.id.menu_sign_in)
                activity.currentFocus?.let {
                    showSnapMessage(it, activity.getString(R.string.error_server))
                }
            }
            "HTTP 502 Internal Server Error" -> {
                view?.onNavigateAction(R.id.menu_sign_in)
                activity.currentFocus?.let {
                    showSnapMessage(it, activity.getString(R.string.error_server))
                }
            }
            "tokenDead" -> {
                view?.onLogout()
                view?.onNavigateAction(R.id.menu_sign_in)
                activity.currentFocus?.let {
                    showSnapMessage(it, activity.getString(R.string.incorrect_token))
                }
            }
            else -> activity.currentFocus?.let { showSnapMessage(it, activity.getString(R.string.connection_problem)) }
        }
    }

    fun connectGoogleAds() {
        // Runs on the IO dispatcher because the advertising-id lookup blocks and must stay off the
        // main thread.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(App.context)
                adInfo.isLimitAdTrackingEnabled
            } catch (e: Exception) {
                // advertising id is optional
            }
        }
    }

    override fun init() {

    }

    /**
     * Callbacks the start screen implements. getMenuIdByStartScreenDeepLink may return null for a
     * path with no menu item, and isVisibleMenuItem lets showStartScreen reject hidden items.
     */
    interface StartView : BaseView {
        fun onUpdateProfile(userInfo: UserProfile? = null)
        fun isEnableReferral(isVisible: Boolean)
        fun isEnableTandWin(isVisible: Boolean)
        fun isEnablePromocode(isVisible: Boolean)
        fun updateNotificationCount()
        fun setSettingsBadge(isVisible: Boolean)
        fun updateWalletInfo(walletInfo: WalletInfo?)
        fun getMenuIdByStartScreenDeepLink(startScreenDeepLink: String?) : Int?
        fun isVisibleMenuItem(itemId: Int): Boolean
    }
}
