/*
 * Base for the app's screens. It injects the API helper and data manager through Kodein, keeps the
 * fragment instance across activity recreation, and forwards preloader, navigation,
 * nested-fragment and session errors to the host BaseActivity. onAttach must run before
 * rootActivity or toolbarBuilder is read, because both depend on the activity stored there. The
 * toolbar builder is created lazily, once for each attachment.
 */
package com.lanrevex.copytrade.screens.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.data.network.api.ApiHelper
import com.lanrevex.copytrade.di.DataManager
import com.lanrevex.copytrade.utils.Utils
import com.lanrevex.copytrade.utils.fixMEIZUText
import com.lanrevex.copytrade.utils.showErrorForFields
import com.lanrevex.copytrade.utils.showSnapMessage
import java.util.Locale
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

abstract class BaseFragment : Fragment(), BaseView, KodeinAware {

    /**
     * Untyped payloads set through addArguments, which subclasses cast as they need. They are kept
     * only in the instance, not in the arguments Bundle.
     */
    protected var argumentObject: Any? = null
    protected var argumentObject2: Any? = null

    /**
     * Both parameters default to null, so a call with one argument also clears the second payload.
     */
    fun addArguments(obj: Any? = null, obj2: Any? = null) {
        this.argumentObject = obj
        this.argumentObject2 = obj2
    }

    /**
     * The container is resolved from App.context rather than from this fragment, so it is
     * available before attachment. baseApi and dataManager are resolved lazily on first read.
     */
    override val kodein by closestKodein(App.context)
    val baseApi: ApiHelper by instance()
    val dataManager: DataManager by instance()
    /**
     * The activity the fragment was last attached to, so a retained fragment moves to the
     * recreated activity: it throws if read before attachment or when the host is not a
     * BaseActivity.
     */
    val rootActivity: BaseActivity get() = attachedActivity as BaseActivity
    private var attachedActivity: Activity? = null
    /**
     * Cached builder for the current attachment. onAttach clears it so that a retained fragment
     * builds a fresh one against the new activity.
     */
    private var attachedToolbarBuilder: ToolbarBuilder? = null
    /**
     * Creates the builder on first read after each attachment, so reading it before onAttach fails
     * through rootActivity.
     */
    protected val toolbarBuilder: ToolbarBuilder
        get() = attachedToolbarBuilder ?: ToolbarBuilder(rootActivity).also { attachedToolbarBuilder = it }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // After super.onAttach the host activity is set, so the activity is stored rather than the
        // plain context.
        attachedActivity = activity
        attachedToolbarBuilder = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The instance survives configuration changes, which is why onAttach refreshes the stored
        // activity and toolbar builder.
        retainInstance = true
    }

    override fun onVisiblePreloader(visible: Boolean) {
        rootActivity.onVisiblePreloader(visible)
    }

    override fun onError(throwable: Throwable?) {
        // Errors are routed by their message text. The two session messages go to the activity,
        // the two server-error texts show a generic server message, and anything else, including a
        // null throwable, goes to the field-error helper. The view-based branches do nothing once
        // the view is gone.
        when (throwable?.message) {
            "noInternet" -> rootActivity.onError(throwable)
            "tokenDead" -> rootActivity.onError(throwable)
            "HTTP 502 Internal Server Error", "HTTP 500 Internal Server Error" -> view?.let {
                showSnapMessage(it, getString(R.string.error_server))
            }
            else -> view?.let {
                showErrorForFields(it, throwable)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (Build.MANUFACTURER.toUpperCase(Locale.US).contains("MEIZU") && (view is ViewGroup)) {
            view.fixMEIZUText()
        }
    }

    override fun onNavigateAction(itemId: Int) {
        rootActivity.onNavigateAction(itemId)
    }

    override fun onAttachInnerFragment(fragment: BaseFragment, addToBackStack: String?) {
        rootActivity.onAttachInnerFragment(fragment, addToBackStack)
    }

    override fun onDetachInnerFragment(fragment: BaseFragment) {
        rootActivity.onDetachInnerFragment(fragment)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Returns true only when the view exists and at least part of it is visible on screen. A
     * missing view returns false.
     */
    fun isReallyVisible(): Boolean {
        view?.let { v ->
            return v.getGlobalVisibleRect(Rect())
        }
        return false
    }

    fun getIntentForNotificationPermissions(): Intent {
        val intent = Intent()
        // On API 26 and above, the public notification-settings action is used with the package
        // extra. On 21 to 25, the same action string is used with the package and uid extras.
        // Older versions open the app's details screen through a package: URI.
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context?.packageName)
            }
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("app_package", context?.packageName)
                intent.putExtra("app_uid", context?.applicationInfo?.uid)
            }
            else -> {
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.data = Uri.parse("package:" + context?.packageName)
            }
        }
        return intent
    }

    override fun onDestroy() {
        super.onDestroy()
        // Because the instance is retained, this runs only on final destruction. rootActivity
        // still refers to the last attached activity.
        Utils.hideKeyBoard(rootActivity)
    }

    /**
     * Empty by default; subclasses override it to react to logout.
     */
    override fun onLogout() {
    }
}
