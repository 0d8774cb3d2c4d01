/*
 * Handles Firebase Cloud Messaging callbacks: token refreshes and incoming push messages. A new
 * token is stored in Pref and passed to AppsFlyer and Bloomreach. An AppsFlyer uninstall-tracking
 * message is dropped. Any other message is first offered to Exponea, and if Exponea does not take
 * it, sendNotification posts it as a system notification. When an activity is in the foreground,
 * the service then clears the tray and either refreshes the push screen or shows an in-app banner
 * built from PushData on the main thread.
 */
package com.lanrevex.copytrade.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.exponea.sdk.Exponea
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.data.network.api.ApiHelper
import com.lanrevex.copytrade.data.pref.Pref
import com.lanrevex.copytrade.di.DataManager
import com.lanrevex.copytrade.model.PushData
import com.lanrevex.copytrade.screens.SplashActivity
import com.lanrevex.copytrade.screens.StartActivity
import com.lanrevex.copytrade.screens.push.PushActivity
import com.lanrevex.copytrade.utils.BloomreachUtils

import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FirebaseMessageService : FirebaseMessagingService(), KodeinAware {
    /**
     * The container is looked up from the application context, so the injected values below come
     * from the application-level container rather than one tied to this service.
     */
    override val kodein : Kodein by closestKodein(App.context)

    /**
     * Both properties are resolved lazily from that container on first access.
     */
    val baseApi: ApiHelper by instance()
    val dataManager: DataManager by instance()

    /**
     * FLAG_IMMUTABLE exists only from API 23, so older devices get FLAG_UPDATE_CURRENT alone;
     * UPDATE_CURRENT makes a later getPendingIntent with the same request code replace the extras
     * of the existing intent.
     */
    private val pendingIntentFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    } else {
        PendingIntent.FLAG_UPDATE_CURRENT
    }

    override fun onNewToken(token: String) {
        Log.d(TAG, "token: $token")
        // Only a non-empty token is persisted, but AppsFlyer and Bloomreach below receive it
        // either way.
        if (token.isNullOrEmpty().not()) {
            Pref.save("firebaseToken", token)
        }

        App.appsFlyer.updateServerUninstallToken(App.context, token.toString())
        // init runs before identifyCustomer within the same callback; the email comes from
        // DataManager's profile and is null when no profile is loaded.
        BloomreachUtils.init(applicationContext)
        BloomreachUtils.identifyCustomer(dataManager.userProfile?.email?.toString(), null)
    }

    /**
     * Runs on IO in GlobalScope, waits until App has finished initialising, then sends the token;
     * both the Rx outcome and any exception are ignored, so a failed registration leaves no trace.
     */
    private fun sendRegistrationToServer(token: String) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                App.waitWhileInitialized()
                Log.d("App init", "FirebaseMessageService sendRegistrationToServer")
                baseApi.registerFBToken(token).subscribe({}, {})
            } catch (e: Exception) {
            }
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // from is force-unwrapped, so a message without a sender throws here before any handling.
        val from = remoteMessage.from!!
        Log.d(TAG, "From: $from")

        // AppsFlyer uninstall-tracking pushes are not shown to the user
        val isAfMessage = remoteMessage.data.containsKey("af-uinstall-tracking")
        // For these messages only the customer is re-identified, with false as the second
        // argument; no notification, Exponea call or banner follows.
        if (isAfMessage) {
            BloomreachUtils.identifyCustomer(dataManager.userProfile?.email?.toString(), false)

            return
        }

        val mNotifyMgr = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Exponea sees the payload first; sendNotification runs only when handleRemoteMessage
        // returns false.
        if (!Exponea.handleRemoteMessage(applicationContext, remoteMessage.data, mNotifyMgr)) {
            sendNotification(remoteMessage.notification, remoteMessage.data)
        }

        // Foreground handling; any exception inside is swallowed, so a failure while building the
        // banner does not propagate out of onMessageReceived.
        try {
            val currentActivity = App.currentActivity
            if (currentActivity != null) {
                val mNotifyMgr =
                    App.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // With an activity open, every notification of the app is removed from the tray,
                // including one just posted above, and the message is surfaced inside the app
                // instead.
                mNotifyMgr.cancelAll()
                // StartActivity refreshes its notification count; when PushActivity is current it
                // reloads and no banner is shown.
                if (App.currentActivity is StartActivity) {
                    (App.currentActivity as StartActivity).updateNotificationCount()
                }
                if (App.currentActivity is PushActivity) {
                    (App.currentActivity as PushActivity).refresh()
                } else {
                    // The banner data is read from the message converted to an Intent; with no
                    // extras or an unsupported push nothing is shown.
                    val extras = remoteMessage.toIntent().extras
                    if (extras == null) return
                    Log.d(
                        TAG, "remoteMessage.toIntent().extras: $extras"
                    )
                    val pushData = PushData.newInstanceByBundle(extras)
                    if (!pushData.isSupportedPush()!!) return
                    // The view work is posted to the main thread, because onMessageReceived is not
                    // called on it.
                    GlobalScope.launch(Dispatchers.Main) {
                        // An empty-text Snackbar with a 5000 ms duration, restyled below as a
                        // transparent top banner that carries the snack_push_view layout.
                        val snackbar = Snackbar.make(
                            currentActivity.findViewById(android.R.id.content), "", 5000
                        )
                        val view = snackbar.view as Snackbar.SnackbarLayout
                        val params = view.layoutParams as FrameLayout.LayoutParams

                        // Moves the bar from the bottom to the top, with a 20 px top margin.
                        params.gravity = Gravity.TOP
                        params.setMargins(
                            0,
                            20,
                            0,
                            0
                        )
                        view.setBackgroundColor(
                            ContextCompat.getColor(
                                App.context,
                                android.R.color.transparent
                            )
                        )

                        val tv = view.findViewById<View>(R.id.snackbar_text) as TextView
                        tv.visibility = View.INVISIBLE

                        val push_view = currentActivity.layoutInflater.inflate(
                            R.layout.snack_push_view, null
                        )

                        view.addView(push_view)

                        view.layoutParams = params
                        // The bar starts invisible; the callback makes it visible once it is shown
                        // and hides it again 10000 ms later on the main looper.
                        snackbar.view.visibility = View.INVISIBLE
                        snackbar.addCallback(object : BaseTransientBottomBar.BaseCallback<Snackbar>() {
                            override fun onShown(sb: Snackbar?) {
                                super.onShown(sb)
                                snackbar.view.visibility = View.VISIBLE
                                val handler = Handler(Looper.getMainLooper())
                                handler.postDelayed({
                                    snackbar.view.visibility = View.INVISIBLE
                                }, 10000L)
                            }
                        })

                        (push_view.findViewById<View>(R.id.tvPushSubj) as TextView).text =
                            pushData.subject
                        val root = push_view.findViewById<View>(R.id.llRootContainer) as LinearLayout
                        // A tap dismisses the banner. Pushes flagged not to be saved open nothing.
                        // Otherwise the notification tab opens when the banner's activity is
                        // StartActivity, and PushActivity starts in all other cases.
                        root.setOnClickListener {
                            snackbar.dismiss()
                            if (pushData.isDontSaveToDB()) return@setOnClickListener
                            if (currentActivity is StartActivity) {
                                currentActivity.onNavigateAction(R.id.menu_notification)
                            } else {
                                val intent = Intent(App.context, PushActivity::class.java)
                                // NEW_TASK is required because the activity is started from the
                                // application context, not from an activity.
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                App.context.startActivity(intent)
                            }
                        }
                        snackbar.show()
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Creates and shows a simple notification for the received message.
     *
     * @param messageBody notification payload of the received message.
     */
    private fun sendNotification(messageBody: RemoteMessage.Notification?, data: Map<String, String>) {

        val stackBuilder = TaskStackBuilder.create(this)
        // Puts StartActivity's declared parent activities beneath the target, so Back from the
        // opened screen stays inside the app.
        stackBuilder.addParentStack(StartActivity::class.java)
        val resultPendingIntent: PendingIntent
        val actionUrl = data["action_url"]
        val trackUrl = data["track_url"]
        // A non-blank action_url routes through SplashActivity with both URLs; otherwise
        // StartActivity opens with only track_url, which may be null.
        if (actionUrl != null && !actionUrl.isBlank()) {
            val intent = Intent(this, SplashActivity::class.java).apply {
                putExtra("track_url", trackUrl)
                putExtra("action_url", actionUrl)
            }
            stackBuilder.addNextIntent(intent)
            // Both branches use request code 0, so with FLAG_UPDATE_CURRENT each new message
            // overwrites the extras of the previous pending intent.
            resultPendingIntent = stackBuilder.getPendingIntent(0, pendingIntentFlags)
        } else {
            val intent = Intent(this, StartActivity::class.java).apply {
                putExtra("track_url", trackUrl)
            }
            stackBuilder.addNextIntent(intent)
            resultPendingIntent = stackBuilder.getPendingIntent(0, pendingIntentFlags)
        }

        // The channel id is the app_name string, the same id used for the channel created below.
        val notificationBuilder = NotificationCompat.Builder(App.context, getString(R.string.app_name))
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(messageBody?.title)
            .setContentText(messageBody?.body)
            .setContentIntent(resultPendingIntent)

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // From Android 8 a notification shows only on a channel that exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = getString(R.string.app_name)
            // Creating a channel whose id already exists does not add a second one, so this runs
            // on every message without duplicating channels.
            notificationManager.createNotificationChannel(NotificationChannel(name, name, NotificationManager.IMPORTANCE_DEFAULT))
        }
        // Fixed id 0: each new notification replaces the previous one, so at most one from this
        // method is in the tray at a time.
        notificationManager.notify(0, notificationBuilder.build())
    }

    companion object {
        private const val TAG = "MyFirebaseMsgService"
    }
}
