/*
 * These Robolectric tests sign a user in through host.startAs, open small screens from the drawer
 * and check what each screen saves, shows or launches. Most tests call onNavigateAction and then
 * host.idle, so fragment transactions and posted work finish before the asserts run. The tests
 * read their results from Robolectric shadows: started activities from the application shadow,
 * WebView URLs from the WebView shadow and package data from the package manager shadow. Pref is
 * read and written directly to set up state and to check what the screens store.
 */
package com.lanrevex.copytrade.screens

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.lanrevex.copytrade.AppHost
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.data.pref.Pref
import com.lanrevex.copytrade.screens.base.BaseFragment
import com.lanrevex.copytrade.screens.perfomance.MainCopierFragment
import com.lanrevex.copytrade.screens.language.LanguageFragment
import com.lanrevex.copytrade.screens.news.BottomNewsDialogFragment
import com.lanrevex.copytrade.screens.promocodes.PromocodesFragment
import com.lanrevex.copytrade.screens.terms.TermAndConditions
import com.lanrevex.copytrade.screens.tradeapp.GeneralAppInfo
import com.lanrevex.copytrade.settings.startAs
import com.lanrevex.copytrade.utils.LocalizationUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SmallScreensTest {
    /**
     * JUnit 4 builds a new test instance for each test method, so every test gets its own AppHost.
     */
    private val host = AppHost()

    /**
     * Runs after every test, whether it passes or fails, so a host left running never carries into
     * the next test.
     */
    @After
    fun tearDown() = host.stop()

    @Test
    fun languageFromTheDrawerSavesTheChoiceAndRelaunches() {
        val start = host.startAs("alice@example.com")
        start.onNavigateAction(R.id.menu_language)
        host.idle()
        assertTrue(AppHost.shownFragments(start).contains(LanguageFragment::class.java.simpleName))
        val rows = start.findViewById<RecyclerView>(R.id.rcLanguage)!!
        // Index 2 is the third laid-out row, and the next assert compares it with
        // possibleLocales[2], so the row order must match that list.
        rows.getChildAt(2).findViewById<View>(R.id.flCard)!!.performClick()
        assertEquals(LocalizationUtils.possibleLocales[2].codeLocal, Pref.preferredLocale()?.codeLocal)
        // Choosing a language finishes this activity, and SplashActivity must be among the started
        // activities for the relaunch to be seen.
        assertTrue(start.isFinishing)
        val relaunch = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, relaunch.component!!.className)
    }

    @Test
    fun newsSheetTakesAReactionAndIsMarkedSeen() {
        val start = host.startAs("alice@example.com")
        // The flag is set to true before the sheet is shown, and the assert below reads false,
        // which shows that displaying the sheet clears it.
        Pref.save("last_version_new", true)
        // first() throws if no BaseFragment is attached, so the start screen must already host
        // one.
        val current = start.supportFragmentManager.fragments.filterIsInstance<BaseFragment>().first()
        BottomNewsDialogFragment.newInstance(current).show(start.supportFragmentManager, "news")
        host.idle()
        val sheet = start.supportFragmentManager.findFragmentByTag("news") as BottomNewsDialogFragment
        val root = sheet.requireView()
        assertFalse(Pref.getShowVersionNews())
        root.findViewById<View>(R.id.flLike)!!.performClick()
        // Tapping like hides the lose area.
        assertEquals(View.GONE, root.findViewById<View>(R.id.llLoseArea)!!.visibility)
        root.findViewById<View>(R.id.btnGotIt)!!.performClick()
        host.idle()
        // The idle call lets the dismiss transaction commit; without it the tag lookup could still
        // find the sheet.
        assertTrue(start.supportFragmentManager.findFragmentByTag("news") == null)
    }

    @Test
    fun promoCodeAppliesOnlyFromSixCharactersAndOpensTheCopierArea() {
        val start = host.startAs("alice@example.com")
        start.onNavigateAction(R.id.menu_promocode)
        host.idle()
        assertTrue(AppHost.shownFragments(start).contains(PromocodesFragment::class.java.simpleName))
        val apply = start.findViewById<View>(R.id.btnApply)!!
        start.findViewById<EditText>(R.id.etPromocode)!!.setText("ABC")
        host.idle()
        // Three characters leave the button unclickable; the next text has exactly six characters.
        assertFalse(apply.isClickable)
        start.findViewById<EditText>(R.id.etPromocode)!!.setText("ABC123")
        host.idle()
        apply.performClick()
        host.idle()
        assertTrue(AppHost.shownFragments(start).contains(MainCopierFragment::class.java.simpleName))
    }

    @Test
    fun termsLoadTheBrokersPageAndTheTradingAppInfoItsPage() {
        val start = host.startAs("alice@example.com")
        start.onNavigateAction(R.id.menu_terms_cond)
        host.idle()
        assertTrue(AppHost.shownFragments(start).contains(TermAndConditions::class.java.simpleName))
        // The URL is passed as the assert message, so a failure prints the URL that was actually
        // loaded.
        val terms = shadowOf(start.findViewById<WebView>(R.id.webView)!!).lastLoadedUrl
        assertTrue(terms, terms.contains("broker=comoros"))

        start.onNavigateAction(R.id.menu_oc_app)
        host.idle()
        assertTrue(AppHost.shownFragments(start).contains(GeneralAppInfo::class.java.simpleName))
        // single() also checks that exactly one GeneralAppInfo is attached.
        val page = start.supportFragmentManager.fragments.filterIsInstance<GeneralAppInfo>().single()
        assertTrue(shadowOf(page.requireView().findViewById<WebView>(R.id.webView)!!).lastLoadedUrl.isNotEmpty())
    }

    @Test
    fun theTradingAppGetsTheSessionOnlyWhenSignedWithThisAppsKey() {
        val start = host.startAs("alice@example.com")
        val packages = shadowOf(start.packageManager)
        // This app gets signature 0a0b, and the trading package below gets 0c0d, so the two keys
        // differ at first.
        packages.getInternalMutablePackageInfo(start.packageName).signatures = arrayOf(Signature("0a0b"))
        packages.installPackage(PackageInfo().apply {
            packageName = "com.lanrevex"
            applicationInfo = ApplicationInfo().apply { packageName = "com.lanrevex" }
            signatures = arrayOf(Signature("0c0d"))
        })
        val launcher = ComponentName("com.lanrevex", "com.lanrevex.MainActivity")
        packages.addActivityIfNotPresent(launcher)
        // A MAIN/LAUNCHER filter lets the package manager resolve a launch intent for the package.
        packages.addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        val started = shadowOf(RuntimeEnvironment.getApplication())
        fun openTradingApp(): Intent {
            start.onNavigateAction(R.id.menu_oc_app)
            host.idle()
            // Drains every started intent until nextStartedActivity returns null and keeps the
            // last one aimed at the launcher; last throws if none matches. Draining also means the
            // second call sees only intents started after the first.
            return generateSequence { started.nextStartedActivity }.last { it.component == launcher }
        }
        // Another key under the same id: the app opens without the session.
        assertNull(openTradingApp().getStringExtra("token"))
        // The signatures now match this app's, so the launch intent must carry Pref.token.
        packages.getInternalMutablePackageInfo("com.lanrevex").signatures = arrayOf(Signature("0a0b"))
        assertEquals(Pref.token, openTradingApp().getStringExtra("token"))
    }
}
