/*
 * Turns push extras and Firebase Remote Config into app-wide settings, then hands off to
 * StartActivity. onCreate stores a login token, tracks a push click, may open an action URL and
 * exit, and saves a deep-link screen. It then applies in-app defaults and fetches remote values.
 * Only when that chain completes does start() copy them into AppConstant, set
 * App.flagIsInitialized, start Bloomreach and Intercom, and open StartActivity.
 */
package com.lanrevex.copytrade.screens

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.data.pref.Pref
import com.lanrevex.copytrade.utils.AppConstant
import com.lanrevex.copytrade.utils.BloomreachUtils
import com.lanrevex.copytrade.utils.IntercomUtils
import com.lanrevex.copytrade.utils.LocalDomain
import com.lanrevex.copytrade.utils.Utils
import com.lanrevex.copytrade.utils.trackPushClick

import org.json.JSONObject

/**
Splash Screen for initialization.
 */
class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("App init", "SplashActivity onCreate")
        App.currentActivity = this

        // The intent token is saved only when Pref holds none, so an already stored token always
        // wins.
        if (intent.hasExtra("token")) {
            if (Pref.getToken().isEmpty()) {
                Pref.save("token", intent.getStringExtra("token") ?: "")
            }
        }

        val actionUrl = intent.getStringExtra("action_url")
        val trackUrl = intent.getStringExtra("track_url")
        // Tracked before the action URL check so the click is recorded even when that branch
        // exits.
        if(!trackUrl.isNullOrBlank()) {
            trackPushClick(trackUrl)
        }
        // An action URL opens the browser and finishes, skipping Remote Config, start() and
        // StartActivity.
        if(!actionUrl.isNullOrBlank()) {
            Utils.startBrowser(actionUrl)
            finish()
            return
        }

        val deepScreen: String? = intent.getExtras()?.getString("redirect_to_screen")
        if (!deepScreen.isNullOrEmpty()) {
            Pref.setDeepLinkStartScreen(deepScreen)
            Log.d("DDLID ", "SplashActivity.onCreate redirect_to_screen deepLinkStartScreen = ${Pref.getDeepLinkStartScreen()}")
        }

        val crashlytics = FirebaseCrashlytics.getInstance()

        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val configSettings = remoteConfigSettings {
            // 15 * 60 = 900 seconds, so a fetch sooner than that after the last successful one
            // returns cached values.
            minimumFetchIntervalInSeconds = 15 * 60
        }
        Log.w("App init", "will set settings ${Looper.myLooper() == Looper.getMainLooper()}");
        remoteConfig.setConfigSettingsAsync(configSettings)


        Log.w("App init", "will load config ${Looper.myLooper() == Looper.getMainLooper()}");
        // These defaults give start() a value for each key listed in the resource when the fetch
        // fails or the server omits that key.
        remoteConfig.setDefaultsAsync(R.xml.remote_config)
            .addOnCompleteListener {
                Log.w("App init", "setDefaultsAsync ${Looper.myLooper() == Looper.getMainLooper()}");
                crashlytics.setCrashlyticsCollectionEnabled(true)

                // Runs on success and failure alike, so start() always follows the fetch, falling
                // back to defaults or earlier activated values.
                remoteConfig.fetchAndActivate().addOnCompleteListener {
                    Log.w("App init", "fetchAndActivate");
                    start();
                }
            }
    }

    private fun start() {
        Log.d("App init", "SplashActivity start")
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        AppConstant.BASE_URL = remoteConfig.getString("base_url")
        AppConstant.CPA_BASE_URL = remoteConfig.getString("cpa_base_url")
        AppConstant.WEBVIEW_URL = remoteConfig.getString("webview_url")
        AppConstant.MINIMUM_SUBSCRIBE = remoteConfig.getLong("cp_minimum_subscribe").toFloat()
        AppConstant.MAX_BALANCE_KEEPER = remoteConfig.getLong("cp_max_balance_keeper").toFloat()

        AppConstant.CT_DEFAULT_TRADE_NOTIFICATION_ENABLED = remoteConfig.getBoolean("ct_default_trade_notification_enabled")

        val trade_and_win_domainsString = remoteConfig.getString("trade_and_win_domains")
        // Comma-separated and trimmed: "a.com, b.com" gives ["a.com", "b.com"], while an empty
        // value gives one empty-string entry.
        AppConstant.TRADE_AND_WIN_DOMAINS = trade_and_win_domainsString.split(',').map { it.trim() }
        AppConstant.LAST_VERSION_CODE = remoteConfig.getLong("ct_last_version_code")
        val bloomreach_session_timeout = remoteConfig.getDouble("bloomreach_session_timeout")
        // Zero, which a missing key returns, or a negative value keeps the timeout already in
        // AppConstant.
        if (bloomreach_session_timeout > 0) {
            AppConstant.BLOOMREACH_SESSION_TIMEOUT = bloomreach_session_timeout
        }

        val local_domains = remoteConfig.getString("local_domains")
        // Each value must be an object with a string "domain", as the casts require:
        // {"eu":{"domain":"x"}} maps "eu" to LocalDomain("x"). put replaces a matching key and
        // keeps other entries.
        val jsonObjectAll = JSONObject(local_domains)
        for (key1 in jsonObjectAll.keys()) {
            val dom1 = jsonObjectAll.get(key1) as JSONObject;
            val domain = dom1.get("domain") as String;
            val ld = LocalDomain(domain);
            AppConstant.LOCAL_DOMAINS.domainsMap.put(key1, ld);
        }



        AppConstant.IS_BLOOMREACH_ENABLED = remoteConfig.getBoolean("is_bloomreach_enabled")
        AppConstant.IS_INTERCOM_ENABLED = remoteConfig.getBoolean("is_intercom_enabled")
        // Intercom values are always overwritten, even with empty strings, while the Bloomreach
        // tokens below replace existing values only when non-empty.
        AppConstant.INTERCOM_API_KEY = remoteConfig.getString("intercom_api_key")
        AppConstant.INTERCOM_APP_ID = remoteConfig.getString("intercom_app_id")
        val bloomreach_project_token = remoteConfig.getString("bloomreach_project_token")
        if (bloomreach_project_token.isNotEmpty()) {
            AppConstant.BLOOMREACH_PROJECT_TOKEN = bloomreach_project_token
        }
        val bloomreach_auth_token = remoteConfig.getString("bloomreach_auth_token")
        if (bloomreach_auth_token.isNotEmpty()) {
            AppConstant.BLOOMREACH_AUTH_TOKEN = bloomreach_auth_token
        }
        Log.d("App init", "base_url from AppConstant " + AppConstant.BASE_URL)

        // Set only after every AppConstant value above is assigned and before the SDKs start.
        App.flagIsInitialized.set(true)
        BloomreachUtils.init(applicationContext)
        BloomreachUtils.identifyCustomer()
        IntercomUtils.init(application)
        IntercomUtils.logoutUser()

        // The link that opened the app, if any, is read by StartActivity.
        startActivity(Intent(this, StartActivity::class.java).setData(intent.data))
        // Finishing removes the splash from the back stack, so Back from StartActivity does not
        // return here.
        finish()
    }
}
