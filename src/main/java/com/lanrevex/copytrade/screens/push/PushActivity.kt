/*
 * Lists push notifications stored in the local database and lets the user clear them. onCreate
 * logs an analytics view event, wires the back and rating buttons to closeActivity, then calls
 * refresh. refresh loads every push on a background AsyncTask into the shared pd field and marks
 * unread ones read. It then shows, on the UI thread, either the supported pushes or the empty
 * view. Clear-all deletes every row in the background and calls refresh again. closeActivity hands
 * RESULT_OK back to the caller with the push request code and an optional screen to redirect to.
 */
package com.lanrevex.copytrade.screens.push

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.di.DataManager
import com.lanrevex.copytrade.model.PushData
import com.lanrevex.copytrade.screens.base.BaseActivity
import com.lanrevex.copytrade.screens.base.BaseFragment
import com.lanrevex.copytrade.screens.push.adapter.PushListAdapter
import com.lanrevex.copytrade.utils.AnalyticsUtils
import com.lanrevex.copytrade.utils.AppConstant
import kotlinx.android.synthetic.main.activity_push.*

import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

/**
 * Passes itself to PushListAdapter as the PushAdapterListener, giving the list a Context and the
 * closeActivity path.
 */
class PushActivity : BaseActivity(), KodeinAware, PushAdapterListener {
    override val kodein: Kodein by closestKodein()
    val dataManager by instance<DataManager>()

    override val context: Context get() = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_push)

        setSupportActionBar(pushToolbar)
        val eventValue: HashMap<String, Any> = HashMap(
            hashMapOf(
                "af_content_type" to "show_push"
            )
        )

        AnalyticsUtils.trackCommonEvent("af_content_view", eventValue)


        pushToolbar.setNavigationOnClickListener {
            closeActivity(null)
        }
        btnGoToRating.setOnClickListener{
            closeActivity(null)
        }
        refresh()
        tvClearAll.setOnClickListener {
            class Tasks : AsyncTask<Void, Void, String>() {
                override fun doInBackground(vararg p0: Void?): String {
                    // If App.db is null nothing is deleted, yet refresh still runs afterward.
                    App.db?.pushDataDao()?.deleteAll()
                    return ""
                }

                override fun onPostExecute(result: String?) {
                    super.onPostExecute(result)
                    // onPostExecute runs on the main thread, so the reload starts from the UI
                    // thread after the delete has finished.
                    refresh()

                }
            }
            Tasks().execute()
        }
    }

    fun refresh() {
        class Tasks : AsyncTask<Void, Void, String>() {
            override fun doInBackground(vararg p0: Void?): String {
                // count is null when the database is null, which leaves pd empty; the list is then
                // fetched a second time to fill pd.
                val count = App.db?.pushDataDao()?.getPushs()?.size
                // pd is replaced on the background thread and read in onPostExecute, which runs
                // only after doInBackground returns.
                pd = ArrayList()
                if (count != null && count > 0) pd.addAll(App.db?.pushDataDao()?.getPushs()!!)
                // The listed pushes count as read, so the drawer's unread badge clears on return.
                pd.filter { !it.read }.forEach { App.db?.pushDataDao()?.updatePush(it.copy(read = true)) }
                return ""
            }

            override fun onPostExecute(result: String?) {
                super.onPostExecute(result)
                // Only supported pushes are shown. Example: 3 stored with 1 supported gives a
                // one-row list; 0 supported shows the empty view even though all 3 were marked
                // read.
                if (pd.filter { it.isSupportedPush() }.size > 0) {
                    rcPushList?.visibility = View.VISIBLE
                    flEmptyListPush?.visibility = View.GONE
                    // A new layout manager and adapter are set on every refresh, and the adapter
                    // gets its own copy of the filtered list.
                    rcPushList.layoutManager = LinearLayoutManager(this@PushActivity)
                    rcPushList.adapter =
                            PushListAdapter(this@PushActivity, ArrayList(pd.filter { it.isSupportedPush() }))
                } else {
                    rcPushList?.visibility = View.GONE
                    flEmptyListPush?.visibility = View.VISIBLE
                }
            }
        }
        Tasks().execute()
    }

    override fun onAttachInnerFragment(fragment: BaseFragment, addToBackStack: String?) {
        TODO("not implemented")
    }

    override fun onDetachInnerFragment(fragment: BaseFragment) {
        TODO("not implemented")
    }

    override fun onVisiblePreloader(visible: Boolean) {
        TODO("not implemented")
    }

    override fun onError(throwable: Throwable?) {
        TODO("not implemented")
    }

    override fun onLogout() {
        TODO("not implemented")
    }

    override fun onNavigateAction(itemId: Int) {
        TODO("not implemented")
    }


    override fun closeActivity(redirectToScreen: String?) {
        val intentResult = Intent()
        // The "resultCode" extra carries the push request code, not the activity result, which is
        // RESULT_OK.
        intentResult.putExtra("resultCode", AppConstant.REQUEST_CODE_PUSH)
        intentResult.putExtra("redirect_to_screen", redirectToScreen)
        // Finishes any activity this one started with the push request code. The result is set
        // before finish() so the caller receives it.
        finishActivity(AppConstant.REQUEST_CODE_PUSH)
        setResult(Activity.RESULT_OK, intentResult)
        finish()
    }
    /**
     * Shared between refresh's background and UI steps; it holds the last loaded pushes, including
     * unsupported ones.
     */
    var pd: ArrayList<PushData> = ArrayList()
}
