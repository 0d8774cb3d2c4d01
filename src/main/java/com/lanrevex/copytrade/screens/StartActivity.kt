/*
 * Hosts the app's main screen: a navigation drawer whose menu picks which fragment fills the inner
 * container, or which activity to launch. StartActivity is the view for StartPresenter, which
 * drives startup, profile and wallet updates, deep links and logout, and calls back into the view
 * methods here to rebuild the menu, toggle items and badges, show errors and navigate. Every
 * navigation path goes through onNavigateAction, which records the chosen id in
 * activeLastSelectedMenu for later retries. Results from launched activities and permission
 * requests are first forwarded to every attached fragment and then handled here.
 */
package com.lanrevex.copytrade.screens

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.navigation.NavigationView
import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.data.pref.Pref
import com.lanrevex.copytrade.model.UserProfile
import com.lanrevex.copytrade.model.WalletInfo
import com.lanrevex.copytrade.screens.authentication.login.JoinUsBottomDialogFragment
import com.lanrevex.copytrade.screens.authentication.login.SignInFragment
import com.lanrevex.copytrade.screens.base.BaseActivity
import com.lanrevex.copytrade.screens.base.BaseFragment
import com.lanrevex.copytrade.screens.inviteFriends.InviteFriendsFragment
import com.lanrevex.copytrade.screens.language.LanguageFragment
import com.lanrevex.copytrade.screens.master.AllMasterFragment
import com.lanrevex.copytrade.screens.payments.PaymentsBankFragment
import com.lanrevex.copytrade.screens.perfomance.MainCopierFragment
import com.lanrevex.copytrade.screens.promocodes.PromocodesFragment
import com.lanrevex.copytrade.screens.push.PushActivity
import com.lanrevex.copytrade.screens.settings.SettingsActivity
import com.lanrevex.copytrade.screens.shop.MainShopFragment
import com.lanrevex.copytrade.screens.terms.TermAndConditions
import com.lanrevex.copytrade.screens.tradeapp.GeneralAppInfo
import com.lanrevex.copytrade.screens.verificationdocs.VerificationFragment
import com.lanrevex.copytrade.screens.wallet.WalletFragment
import com.lanrevex.copytrade.utils.AnalyticsUtils
import com.lanrevex.copytrade.utils.AppConstant
import com.lanrevex.copytrade.utils.IntercomUtils
import com.lanrevex.copytrade.utils.convertToCamelBalance
import com.lanrevex.copytrade.utils.setTextWithHtmlCallback
import com.lanrevex.copytrade.utils.showErrorForFields
import com.lanrevex.copytrade.utils.showSnapMessage
import com.lanrevex.copytrade.utils.takePhoto
import com.lanrevex.copytrade.utils.trackPushClick
import java.util.concurrent.Executors

/**
 * Implements the presenter's view callbacks and also receives drawer item clicks, so taps and
 * presenter-driven navigation meet in the same method.
 */
class StartActivity : BaseActivity(), StartPresenter.StartView,
    NavigationView.OnNavigationItemSelectedListener {

    /**
     * Id of the last menu action; 0 means nothing has been chosen yet, and the connection retry
     * button then restarts the platform instead of repeating an action.
     */
    private var activeLastSelectedMenu = 0

    /**
     * Assigned in onCreate, so setBackMenuIcon must not be called before onCreate has run.
     */
    lateinit var toggle: ActionBarDrawerToggle
    /**
     * Built together with the activity, but only attached to it in onCreate before start() runs.
     */
    private val presenter = StartPresenter(this)
    /**
     * Set in requestPushNotifications during onCreate.
     */
    private var requestPermissionLauncher: ActivityResultLauncher<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)
        // Sent on every activity creation, including recreation after a language change.
        AnalyticsUtils.trackCommonEvent("app_launch", null)

        // Track push notification click
        val trackUrl = intent.getStringExtra("track_url")
        // The click is reported only when the launching intent carries a non-blank track_url
        // extra.
        if (!trackUrl.isNullOrBlank()) {
            trackPushClick(trackUrl)
        }

        // The toolbar must be the support action bar before the drawer toggle and title calls
        // below, which act on supportActionBar.
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        toolbarBuilder.enableShadowAppbar(false)
        // Starts with the guest menu and footer; once a profile is known, onUpdateProfile is
        // called again with it.
        onUpdateProfile(null)
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Ties the drawer to the toolbar's home button; syncState below draws the burger icon to
        // match the drawer's current state.
        toggle = ActionBarDrawerToggle(
            this, findViewById<DrawerLayout>(R.id.drawer_layout), findViewById<Toolbar>(R.id.toolbar),
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(toggle)
        findViewById<NavigationView>(R.id.nav_view).setNavigationItemSelectedListener(this)
        toggle.isDrawerIndicatorEnabled = true
        toggle.syncState()
        // Must run here, because ActivityResult launchers have to be registered before the
        // activity reaches STARTED.
        requestPushNotifications()
        // The presenter is attached before start() so that its callbacks can reach this view.
        presenter.onAttachPresenter(this)
        start()
        presenter.connectGoogleAds()
    }

    /**
     * Called when the activity is already running and receives a new intent, for example from a
     * notification.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that later getIntent calls return the new extras rather
        // than those from the first launch.
        setIntent(intent)
        presenter.checkDeepLink()
    }

    override fun setBurgerMenuIcon() {
        // The indicator is only swapped while the presenter reports a new-version badge.
        if (presenter.isNeedBadgeNewVersion()) {
            supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_burger_indicator)
        }
    }

    override fun setBackMenuIcon() {
        if (presenter.isNeedBadgeNewVersion()) {
            // Re-syncing the toggle brings back the standard drawer indicator in place of the
            // badge icon.
            toggle.syncState()
        }
    }


    /**
     * A first start, run once from onCreate; resume() runs the same start with the flag set to
     * true.
     */
    fun start() {
        presenter.startPlatform()
    }

    fun resume() {
        presenter.startPlatform(true)
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        onNavigateAction(item.itemId)
        // Returning true marks the tapped item as selected in the NavigationView.
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.toolbar_menu, menu)
        // Deep links are checked only once the toolbar menu exists, and again from onNewIntent.
        presenter.checkDeepLink()
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Fragments receive every result, including cancelled ones, before the OK check below.
        supportFragmentManager.fragments.forEach { fragment ->
            fragment.onActivityResult(requestCode, resultCode, data)
        }
        Log.d("StartActivity", "onActivityResult: requestCode=$requestCode, resultCode=$resultCode")
        // Cancelled or failed results stop here, after the fragments have already seen them.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            AppConstant.REQUEST_CODE_SIGN_UP -> onNavigateAction(R.id.menu_sign_up)
            // SettingsActivity returns its real outcome in an int extra named resultCode;
            // Bundle.getInt gives 0 when the extra is missing.
            AppConstant.REQUEST_CODE_SETTINGS -> when (data?.extras?.getInt("resultCode")) {
                AppConstant.REQUEST_CODE_SETTINGS_LOGOUT -> onLogout()
                AppConstant.REQUEST_CODE_SETTINGS_CHANGE_LANG -> {
                    val packageManager = App.context.packageManager
                    val intent =
                        packageManager.getLaunchIntentForPackage(App.context.packageName)
                    intent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    // Recreating the activity reloads its resources, so the new language is shown.
                    recreate()
                }
                else -> return
            }
            AppConstant.REQUEST_CODE_PUSH -> {
                // Refreshes the unread badge, since notifications may have been read in
                // PushActivity.
                updateNotificationCount()
                val noti = data?.getStringExtra("redirect_to_screen")
                // When a notification asks for a screen, the name is stored as the start-screen
                // deep link and the presenter resolves it; otherwise the copier area opens.
                if (!noti.isNullOrEmpty()) {
                    Pref.deepLinkStartScreen = data?.getStringExtra("redirect_to_screen")
                    Log.d(
                        "DDLID ",
                        "StartActivity.onActivityResult redirect_to_screen deepLinkStartScreen = ${Pref.deepLinkStartScreen}")

                    presenter.showStartScreen()
                    return
                }
                onNavigateAction(R.id.menu_copier_area)
            }
        }
    }

    /**
     * Unchecks the item recorded in activeLastSelectedMenu, then records menuItem; passing null
     * only clears the check and keeps the old id.
     */
    override fun unCheckedMenu(menuItem: Int?) {
        val item: MenuItem? = findViewById<NavigationView>(R.id.nav_view)?.menu?.findItem(activeLastSelectedMenu)
        item?.isChecked = false
        if (menuItem != null) activeLastSelectedMenu = menuItem
    }


    override fun onResume() {
        super.onResume()
        // Restarts the platform with the resume flag, then recounts unread notifications.
        resume()
        updateNotificationCount()
    }

    override fun isEnableReferral(isVisible: Boolean) {
        // Hides or shows the item in the current menu only; onUpdateProfile re-inflates the menu,
        // so the flag has to be applied again after it runs.
        findViewById<NavigationView>(R.id.nav_view).menu?.findItem(R.id.menu_invite)?.isVisible = isVisible
    }

    override fun isEnableTandWin(isVisible: Boolean) {
        findViewById<NavigationView>(R.id.nav_view).menu?.findItem(R.id.menu_shop)?.isVisible = isVisible
    }

    override fun isEnablePromocode(isVisible: Boolean) {
        findViewById<NavigationView>(R.id.nav_view).menu?.findItem(R.id.menu_promocode)?.isVisible = isVisible
    }

    override fun setSettingsBadge(isVisible: Boolean) {
        // The settings action view doubles as a badge: shown with a "!" label, or hidden entirely.
        if (isVisible) {
            findViewById<NavigationView>(R.id.nav_view)?.menu?.findItem(R.id.menu_settings)?.actionView?.visibility =
                View.VISIBLE
            findViewById<NavigationView>(R.id.nav_view)?.menu?.findItem(R.id.menu_settings)?.actionView
                ?.findViewById<TextView>(R.id.countText)?.text = "!"
        } else {
            findViewById<NavigationView>(R.id.nav_view)?.menu?.findItem(R.id.menu_settings)?.actionView?.visibility =
                View.GONE
        }
    }

    override fun updateNotificationCount() {
        // Each call creates its own single-thread executor so the database query runs off the main
        // thread.
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            val pushDeepLink =
                App.db?.pushDataDao()?.getUnreadPushs()?.filter { it.isSupportedPush() }
            if (pushDeepLink != null && pushDeepLink.size > 0) {
                // Views may only be touched on the main thread, so both branches post their update
                // back with runOnUiThread; with three matching pushes the badge reads "3".
                runOnUiThread {
                    findViewById<NavigationView>(R.id.nav_view)?.menu?.findItem(R.id.menu_notification)
                        ?.actionView?.visibility = View.VISIBLE
                    findViewById<NavigationView>(R.id.nav_view)?.menu?.findItem(R.id.menu_notification)
                        ?.actionView?.findViewById<TextView>(R.id.countText)?.text =
                        pushDeepLink.size.toString()
                }
            } else {
                runOnUiThread {
                    findViewById<NavigationView>(R.id.nav_view)?.menu?.findItem(R.id.menu_notification)
                        ?.actionView?.visibility = View.GONE
                }
            }
        }
    }

    override fun onError(throwable: Throwable?) {
        // Errors are told apart by their exact message string; a null throwable or any other
        // message falls through to the field error display.
        when (throwable?.message) {
            "noInternet" -> {
                findViewById<FrameLayout>(R.id.rootConnectionProblem).visibility = View.VISIBLE
                // Retry hides the overlay and either repeats the last menu action through the
                // menu's performIdentifierAction, or starts the platform when no action has been
                // recorded (id 0).
                findViewById<FrameLayout>(R.id.btnRetryConnection).setOnClickListener {
                    findViewById<FrameLayout>(R.id.rootConnectionProblem).visibility = View.GONE
                    if (activeLastSelectedMenu != 0)
                        findViewById<NavigationView>(R.id.nav_view).menu
                            .performIdentifierAction(activeLastSelectedMenu, 0)
                    else presenter.startPlatform()
                }
            }

            "tokenDead" -> {
                // Logs out first; the snack message is shown only if some view currently has
                // focus, so without focus the logout happens silently.
                onLogout()
                val rootView = currentFocus ?: return
                showSnapMessage(rootView, getString(R.string.incorrect_token))
            }

            "badRequest" -> {
                val rootView = currentFocus ?: return
                showSnapMessage(rootView, getString(R.string.connection_problem))
            }

            else -> showErrorForFields(findViewById<FrameLayout>(R.id.mainView), throwable)
        }
    }

    override fun updateWalletInfo(walletInfo: WalletInfo?) {
        // Nothing changes unless the wallet exists; a missing or non-existent wallet leaves the
        // item as the inflated menu defined it.
        if (walletInfo?.isExist == true) {
            findViewById<NavigationView>(R.id.nav_view)?.menu?.findItem(R.id.menu_wallet)?.let {
                it.isVisible = true
                // The action view is inflated again on each update, which replaces any earlier
                // balance view.
                it.setActionView(R.layout.item_menu_action_layout)
                it.actionView?.findViewById<TextView>(R.id.tvMenuBalanceWallet)
                    ?.text = walletInfo.amount?.let { amount ->
                    convertToCamelBalance(
                        amount.toDouble(),
                        walletInfo.currency?.name, 2,
                        (16 * Resources.getSystem().displayMetrics.scaledDensity).toInt()
                    )
                }
                // White text is used while the wallet item is checked, so it stays readable on the
                // checked highlight; otherwise the default black.
                it.actionView?.findViewById<TextView>(R.id.tvMenuBalanceWallet)?.setTextColor(
                    ContextCompat.getColor(
                        this,
                        if (findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.menu_wallet).isChecked)
                            R.color.white else R.color.black_default
                    )
                )
            }
        }
    }

    override fun onUpdateProfile(userInfo: UserProfile?) {
        // Clearing the menu drops every item together with its action views, so badges, balances
        // and visibility flags set earlier have to be applied again.
        findViewById<NavigationView>(R.id.nav_view).menu.clear()
        val footerView: LinearLayout = findViewById<NavigationView>(R.id.nav_view).findViewById(R.id.nav_footer)
        val url = "https://my.broker.example/signup/?accountType=copy-trade-copier"
        // This intent opens the broker sign-up page in a browser from the guest footer's HTML
        // link.
        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse(url)
        // A null profile means a guest: the footer with sign-in and web sign-up is shown and the
        // guest menu is inflated.
        if (userInfo == null) {
            footerView.visibility = View.VISIBLE
            footerView.findViewById<MaterialButton>(R.id.btnMenuSignIn).setOnClickListener {
                AnalyticsUtils.trackCommonEvent("menu_sign_in_btn_click", null)
                onNavigateAction(R.id.menu_sign_in)
            }
            findViewById<TextView>(R.id.textSignUpToWeb).setTextWithHtmlCallback(
                getString(R.string.sign_up_registration_on_the_website)
            ) { _, _ ->
                startActivity(i)
            }
            findViewById<NavigationView>(R.id.nav_view)?.inflateMenu(R.menu.menu_no_auth)
        } else {
            footerView.visibility = View.GONE
            // Signed-in users get the full menu only after registration is complete; otherwise
            // they get the variant without verification.
            findViewById<NavigationView>(R.id.nav_view)?.inflateMenu(
                if (userInfo.isRegisterComplete()) R.menu.menu_auth else R.menu.menu_auth_no_verify_user
            )
            IntercomUtils.loginUser(userInfo)
        }
    }

    override fun onLogout() {
        presenter.logout()
    }

    override fun onNavigateAction(itemId: Int) {
        // Each action closes the drawer and marks the item checked, even for items that open an
        // activity or a dialog.
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        findViewById<NavigationView>(R.id.nav_view).setCheckedItem(itemId)
        // Recorded before dispatch so the connection-retry path can repeat this same action.
        activeLastSelectedMenu = itemId
        when (itemId) {
            R.id.menu_copier_area -> onAttachInnerFragment(MainCopierFragment())
            R.id.menu_creating_account -> onAttachInnerFragment(AllMasterFragment.newInstance())
            R.id.master_rating -> onAttachInnerFragment(AllMasterFragment.newInstance(isTab = false))
            // Opened for a result; the REQUEST_CODE_PUSH branch of onActivityResult refreshes the
            // badge and follows any redirect.
            R.id.menu_notification -> startActivityForResult(
                Intent(this, PushActivity::class.java),
                AppConstant.REQUEST_CODE_PUSH
            )

            R.id.menu_promocode -> onAttachInnerFragment(PromocodesFragment())
            R.id.menu_invite -> onAttachInnerFragment(InviteFriendsFragment())
            R.id.menu_shop -> onAttachInnerFragment(MainShopFragment())
            R.id.menu_wallet -> onAttachInnerFragment(WalletFragment())
            // Opened on the back stack with the wallet-deposit payment type as its argument.
            R.id.menu_deposit -> onAttachInnerFragment(PaymentsBankFragment().apply {
                addArguments(
                    AppConstant.PaymentType.WalletDep
                )
            }, "PaymentsBankFragment")

            // Opened for a result, because settings can report a logout or a language change back
            // through onActivityResult.
            R.id.menu_settings -> startActivityForResult(
                Intent(this, SettingsActivity::class.java),
                AppConstant.REQUEST_CODE_SETTINGS
            )

            R.id.menu_sign_in -> onAttachInnerFragment(SignInFragment())
            // Sign-up is shown as a bottom sheet over the current screen, so the inner container
            // is left unchanged.
            R.id.menu_sign_up -> JoinUsBottomDialogFragment.newInstance(this).show(supportFragmentManager, "")
            R.id.menu_oc_app -> onAttachInnerFragment(GeneralAppInfo(), "menu_g_app")
            R.id.menu_language -> onAttachInnerFragment(
                LanguageFragment().apply { addArguments(true) },
                "menu_language"
            )

            R.id.menu_verification -> {
                onAttachInnerFragment(VerificationFragment(), "VerificationFragment")
            }

            R.id.menu_chat -> presenter.initChat()
            R.id.menu_logout -> onLogout()
            R.id.menu_terms_cond ->
                onAttachInnerFragment(TermAndConditions().apply {
                    // The broker from the user's profile picks the query string; a null profile or
                    // any other broker value falls back to mauritius. Each choice is used as a
                    // format pattern with WEBVIEW_URL as its argument.
                    addArguments(
                        when (presenter.dataManager.userProfile?.broker) {
                            "comoros" -> String.format(
                                AppConstant.TERMS_URL +
                                        "?broker=comoros", AppConstant.WEBVIEW_URL
                            )

                            "saint_lucia" -> String.format(
                                AppConstant.TERMS_URL +
                                        "?broker=saint_lucia", AppConstant.WEBVIEW_URL
                            )

                            else -> String.format(
                                AppConstant.TERMS_URL +
                                        "?broker=mauritius", AppConstant.WEBVIEW_URL
                            )
                        }
                    )
                }, "terms_condition")
        }
    }

    override fun onVisiblePreloader(visible: Boolean) {
        findViewById<ProgressBar>(R.id.pbPreloader).visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * A null tag replaces the root screen with no back-stack entry; any tag adds a back-stack
     * entry and turns on the toolbar back button.
     */
    override fun onAttachInnerFragment(fragment: BaseFragment, addToBackStack: String?) {
        if (addToBackStack == null)
            // commitAllowingStateLoss lets the transaction run even after the state has been
            // saved, for example from result callbacks, at the cost of losing the change if the
            // activity is later restored.
            supportFragmentManager.beginTransaction()
                .replace(R.id.flMainInnerContainer, fragment)
                .commitAllowingStateLoss()
        else
            supportFragmentManager.beginTransaction()
                .replace(R.id.flMainInnerContainer, fragment)
                .addToBackStack(addToBackStack)
                .commitAllowingStateLoss()
        toolbarBuilder.enableToolbarButtonBack(addToBackStack != null)
    }

    override fun onDetachInnerFragment(fragment: BaseFragment) {
        supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Fragments get the permission result first, as they do for activity results.
        supportFragmentManager.fragments.forEach {
            it.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }

        // An empty result array, as when the request is cancelled, is ignored.
        if (grantResults.isNotEmpty())
            when (requestCode) {
                AppConstant.REQUEST_CODE_PERMISSION_CAMERA_DEPOSIT -> {
                    // Every requested permission must be granted; a single denial shows the
                    // no-permission message instead.
                    val mayRequestPermission =
                        grantResults.map { it == PackageManager.PERMISSION_GRANTED }
                            .all { it == true }
                    if (mayRequestPermission) {
                        // When a camera intent is available, it is started and its result comes
                        // back under REQUEST_CODE_IMAGE_SELECTED.
                        takePhoto(AppConstant.REQUEST_CODE_PERMISSION_CAMERA_DEPOSIT)
                            ?.let { startActivityForResult(it, AppConstant.REQUEST_CODE_IMAGE_SELECTED) }
                    } else
                        showSnapMessage(
                            findViewById<NavigationView>(R.id.nav_view) ?: return,
                            getString(R.string.no_permission)
                        )
                }
            }
    }

    fun updateWallet() {
        presenter.updateWallet {

        }
    }

    /**
     * An id counts as visible if it is a visible menu item or a visible view with that id in the
     * first header view.
     */
    override fun isVisibleMenuItem(itemId: Int): Boolean {
        return findViewById<NavigationView>(R.id.nav_view)?.menu?.findItem(itemId)?.isVisible == true ||
                findViewById<NavigationView>(R.id.nav_view)?.getHeaderView(0)
                    ?.findViewById<View?>(itemId)?.visibility == View.VISIBLE
    }


    /**
     * Метод проверяет, какой deep link был передан.
     * Если передан deposit/new/{id}, то возвращает id меню кошелька.
     * Если передан простой, то возвращает id элемента меню для nav_view на главном экране.
     * Если диплинк subscription/{subscription_id} или subscription/{subscription_id}/orders, то возвращает id
     * menu_copier_area и сохраняет id подписки (и вкладку orders) в Pref.
     */
    override fun getMenuIdByStartScreenDeepLink(startScreenDeepLink: String?): Int? {
        // Matches deposit/new followed by an alphanumeric id, with anything after it; for example
        // deposit/new/ab12/x gives ab12 and opens the wallet. A bare deposit/new does not match
        // here and is handled by the when below.
        val depositDeepLinkPattern = Regex("^deposit/new/([A-Za-z0-9]+)/?.*")
        val depositMatchGroups =
            depositDeepLinkPattern.matchEntire(startScreenDeepLink?.trim() ?: "")?.groups
        if (!depositMatchGroups?.get(1)?.value.isNullOrEmpty()) {
            return R.id.menu_wallet
        }
        // Group 1 is the numeric subscription id and group 2 the rest of the path; for
        // subscription/42/orders they are 42 and orders.
        val regex = Regex("^subscription/([0-9]+)/?(.*)/?.*")
        val subscriptionMatchGroups =
            regex.matchEntire(startScreenDeepLink?.trim() ?: "")?.groups

        // запоминаем id подписки для перехода на экран подписки
        Pref.subscriptionStartScreen = 0
        // The early return inside let leaves the whole method. A number too large for Long, such
        // as 20 digits, fails toLongOrNull and falls through to the plain names, which give null.
        subscriptionMatchGroups?.get(1)?.value.let { strConst ->
            if (strConst.isNullOrEmpty()) return@let
            if (strConst.toLongOrNull() == null) return@let
            Pref.subscriptionStartScreen = (strConst.toLongOrNull() ?: return@let)
            // The tab is only set for orders and never reset here, so subscription/42 leaves any
            // earlier tab value in place.
            if (subscriptionMatchGroups?.get(2)?.value == "orders") Pref.subscriptionStartTab = 1
            return R.id.menu_copier_area
        }

        // Plain screen names map straight to menu ids; anything unrecognised, or null, gives null.
        when (startScreenDeepLink?.trim()) {

            "menu_copier_area" -> return R.id.menu_copier_area
            "menu_invite" -> return R.id.menu_invite
            "menu_shop" -> return R.id.menu_shop
            "menu_wallet" -> return R.id.menu_wallet
            "menu_notification" -> return R.id.menu_notification
            "deposit/new" -> return R.id.menu_wallet
            "deposit/wallet/new" -> return R.id.menu_wallet
            "deposit/new/wallet" -> return R.id.menu_wallet

            else -> return null
        }
    }

    private fun requestPushNotifications() {
        // The callback ignores the outcome; the request is only made while POST_NOTIFICATIONS is
        // currently denied.
        requestPermissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
            }
        if (ActivityCompat.checkSelfPermission(
                App.context,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_DENIED
        ) {
            requestPermissionLauncher?.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }
}
