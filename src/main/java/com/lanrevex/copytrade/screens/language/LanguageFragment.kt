/*
 * Lets the user pick an app language from a list drawn by RecyclerLanguageAdapter, with this
 * fragment acting as the adapter's listener. A selection is logged to analytics and saved to Pref.
 * What follows depends on the host activity: SettingsActivity first reports the language to the
 * server, StartActivity restarts the app, and any other host only keeps the saved choice.
 */
package com.lanrevex.copytrade.screens.language

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.data.pref.Pref
import com.lanrevex.copytrade.screens.StartActivity
import com.lanrevex.copytrade.screens.base.BaseFragment
import com.lanrevex.copytrade.screens.settings.SettingsActivity
import com.lanrevex.copytrade.utils.AnalyticsUtils
import com.lanrevex.copytrade.utils.UserLocale
import kotlinx.android.synthetic.main.fragment_language.view.*

class LanguageFragment : BaseFragment(), RecyclerLanguageAdapter.RecyclerLanguageAdapterListener {

    // The adapter is created once with the fragment and is attached again to the list in each
    // onViewCreated.
    val adapter = RecyclerLanguageAdapter(this)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The toolbar is configured only when argumentObject is non-null; otherwise it is left as
        // the host set it.
        argumentObject?.let {
            toolbarBuilder.updateToolbarTitle(getString(R.string.language))
            toolbarBuilder.enableShadowAppbar(false)
            toolbarBuilder.enableButtonsToolbar()
        }
        return inflater.inflate(R.layout.fragment_language, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsUtils.trackCommonEvent("af_content_view",
            HashMap<String, Any>().apply {
                put("af_content_type", "settings")
                put("af_content_id", "language")
            })
        val mLayoutManager = LinearLayoutManager(context)
        requireView().rcLanguage.layoutManager = mLayoutManager
        requireView().rcLanguage.adapter = adapter
    }

    private fun initNewLocale(locale: UserLocale){
        // The choice is saved before branching on the host, so it is stored even if the server
        // request fails or the host is neither activity.
        Pref.save("preffered_locale", locale)
        // From settings the server is told the new language first and, on success, settings
        // closes with the result that makes StartActivity recreate; on the start screen nothing
        // is sent. Any other host activity only saves the choice.
        when(rootActivity) {
            is SettingsActivity -> baseApi.changeLanguage(locale.codeLocal)
                .subscribe({ (rootActivity as SettingsActivity).changeLanguage() }, this::onError)
            is StartActivity -> restartApp()
        }
    }

    // Called by the adapter when a row is tapped. The event records the chosen codeLocal before
    // the locale is applied.
    override fun onSelectLanguage(newLocale: UserLocale) {
        AnalyticsUtils.trackCommonEvent("change_language",
            HashMap<String, Any>().apply { put("language", newLocale.codeLocal)})
        initNewLocale(newLocale)
    }

    private fun restartApp() {
        // The app's own launch intent gets FLAG_ACTIVITY_CLEAR_TOP. It is started through the
        // application context after the current activity, its task and its affinity have been
        // finished, so the app comes back from its launcher entry.
        val mStartActivity = App.context.packageManager.getLaunchIntentForPackage(App.context.packageName)
        mStartActivity?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        rootActivity.finish()
        rootActivity.finishAndRemoveTask()
        rootActivity.finishAffinity()
        App.context.startActivity(mStartActivity)
    }

}
