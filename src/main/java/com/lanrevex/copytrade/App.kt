/*
 * Sets up the application process: it fills shared handles in the companion (context, database,
 * analytics instances), configures the global Coil image loader, and initialises the analytics,
 * attribution and support SDKs in onCreate. Deferred deep links arrive from two sources, AppsFlyer
 * conversion data and a Google Analytics preferences file, and both store only the URI path in
 * Pref.deepLinkStartScreen. The class also observes the process lifecycle and mirrors
 * foreground/background state into activityVisible. The lateinit companion fields are assigned
 * only in onCreate, so reading them earlier throws UninitializedPropertyAccessException.
 */
package com.lanrevex.copytrade

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import coil.Coil
import coil.ComponentRegistry
import coil.ImageLoader
import coil.decode.SvgDecoder
import coil.disk.DiskCache
import coil.memory.MemoryCache
import com.amplitude.api.Amplitude
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.jaredrummler.android.device.DeviceName
import com.lanrevex.copytrade.data.pref.Pref
import com.lanrevex.copytrade.di.dataModule
import com.lanrevex.copytrade.utils.AnalyticsUtils
import com.lanrevex.copytrade.utils.AppDatabase
import com.lanrevex.copytrade.utils.CpaUtils
import com.lanrevex.copytrade.utils.IntercomUtils
import java.util.concurrent.atomic.AtomicBoolean
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware

class App : Application(), KodeinAware, LifecycleObserver {


    companion object {
        @JvmStatic
        lateinit var context: Context

        @JvmStatic
        lateinit var appsFlyer: AppsFlyerLib
        @JvmStatic
        lateinit var mFirebaseAnalytics: FirebaseAnalytics

        @JvmStatic
        var flagIsInitialized: AtomicBoolean = AtomicBoolean(false)

        @JvmStatic
        var currentActivity: AppCompatActivity? = null


        /**
         * Blocks the calling thread and polls every 100 ms until flagIsInitialized becomes true,
         * with no timeout; on the main thread this freezes the UI for the whole wait.
         */
        fun waitWhileInitialized() {
            while (!App.flagIsInitialized.get()) {
                Log.d("App init", "Sleep FirebaseMessageService sendRegistrationToServer")
                Thread.sleep(100)
            }
        }

        @JvmStatic
        var db: AppDatabase? = null

        @JvmStatic
        var activityVisible = true
    }

    /**
     * The Kodein container is built on first access and imports dataModule's bindings.
     */
    override val kodein = Kodein.lazy {
        import(dataModule())
    }

    private val AF_LOG_TAG: String = "AppsFlyer"

    override fun onCreate() {
        super.onCreate()

        // Runs first so the preference listener is already registered when startup code writes the
        // deferred link, because the listener only sees changes made after it is registered.
        setUpGoogleDDL()

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) AppCompatDelegate.setDefaultNightMode(
            AppCompatDelegate.MODE_NIGHT_NO
        )

        // Registering here is what routes process-wide ON_START and ON_STOP events to the
        // annotated methods below.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)

        Log.d("App init", "App onCreate")

        // Must be assigned before the database, Firebase and DeviceName calls that read it.
        context = this

        db = AppDatabase.getAppDataBase(context)
        appsFlyer = AppsFlyerLib.getInstance()
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context)

        Amplitude.getInstance()
            .initialize(applicationContext, getString(R.string.amplitude_api_key))
            .enableForegroundTracking(this)
            .useAdvertisingIdForDeviceId()

        FacebookSdk.isInitialized()

        DeviceName.init(context)

        // The second crossfade call sets the fade to 500 ms. The memory cache may use 25% of the
        // app's available memory, and the disk cache 2% of free space under cacheDir/image_cache.
        val imageLoader = ImageLoader.Builder(context)
            .components {
                add(SvgDecoder.Factory())
            }.crossfade(true)
            .crossfade(500)
            .memoryCache {
                MemoryCache.Builder(context)
                    .maxSizePercent(0.25)
                    .build()
            }
            .diskCache {
                DiskCache.Builder()
                    .directory(context.cacheDir.resolve("image_cache"))
                    .maxSizePercent(0.02)
                    .build()
            }
            .build()

        // Installs this loader as the process-wide singleton used by Coil's image requests.
        Coil.setImageLoader(imageLoader)

        AppEventsLogger.activateApp(this)

        appsFlyer.init(
            resources.getString(R.string.apps_flyer_dev_key),
            object : AppsFlyerConversionListener {
                override fun onAppOpenAttribution(conversionData: MutableMap<String, String>?) {
                    conversionData?.map {
                        Log.d(
                            AF_LOG_TAG,
                            "onAppOpen_attribute: ${it.key} = ${it.value}"
                        )
                    }
                }

                override fun onAttributionFailure(errorMessage: String?) {
                    Log.e(AF_LOG_TAG, "error onAttributionFailure :  $errorMessage")
                }

                override fun onConversionDataSuccess(conversionData: MutableMap<String, Any>?) {
                    conversionData?.map {
                        Log.d(
                            AF_LOG_TAG,
                            "install_attribute: ${it.key} = ${it.value}"
                        )
                    }
                    val afDp = conversionData?.get("af_dp")
                    if (afDp is String) {
                        Pref.deepLinkStartScreen = Uri.parse(afDp).path
                        Log.d("DDLID ", "af_dp deepLinkStartScreen = ${Pref.deepLinkStartScreen}")
                    }

                    // Receives the raw conversion map, which may be null.
                    CpaUtils.checkInstallParams(conversionData)
                }

                override fun onConversionDataFail(errorMessage: String?) {
                    Log.e(AF_LOG_TAG, "error onConversionDataFail :  $errorMessage")
                }
            },
            context
        )

        // Starts tracking with the same dev key given to init.
        appsFlyer.start(context, resources.getString(R.string.apps_flyer_dev_key))

        IntercomUtils.init(this)
    }

    /**
     * Held in a field because SharedPreferences keeps only weak references to its listeners; a
     * local listener could be garbage-collected and stop firing.
     */
    private var deepLinkListener: SharedPreferences.OnSharedPreferenceChangeListener? = null
    private var googlePreferences: SharedPreferences? = null

    // Picks up deferred deep links stored by Google Analytics in its own preferences file
    private fun setUpGoogleDDL() {
        googlePreferences = getSharedPreferences(
            "google.analytics.deferred.deeplink.prefs",
            Context.MODE_PRIVATE
        )
        deepLinkListener = SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, key ->
            try {
                // Changes to any other key in this file are ignored.
                if ("deeplink" == key) {
                    val deeplink = sharedPreferences.getString(key, "")
                    Pref.deepLinkStartScreen = Uri.parse(deeplink).path
                    Log.d("DDLID ", "setUpGoogleDDL deepLinkStartScreen = ${Pref.deepLinkStartScreen}")
                    // tokenEmpty records whether the user had a stored token when the link
                    // arrived.
                    AnalyticsUtils.trackCommonEvent(
                        "open_app_with_google_ddl",
                        hashMapOf("deeplink" to deeplink.toString(), "tokenEmpty" to (Pref.token.isEmpty()).toString())
                    )

                }
            } catch (e: Exception) {
                // Any failure while parsing or tracking is reported as its own event carrying the
                // exception message, so it never escapes the listener.
                val params = hashMapOf("deeplink" to e.message.toString())
                AnalyticsUtils.trackCommonEvent("exception_with_google_ddl", params)
            }
        }
        googlePreferences?.registerOnSharedPreferenceChangeListener(deepLinkListener)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackgrounded() {
        Log.d("App", "App in background")
        activityVisible = false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onAppDestroyed() {
        Log.d("App", "App in background")
        activityVisible = false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForegrounded() {
        Log.d("App", "App in foreground")
        activityVisible = true
    }


}
