/*
 * Base for the app's activities: each new base context is wrapped through LocalizationUtils before
 * the framework attaches it, and App-wide references to the context and the current activity are
 * kept in step with the lifecycle. App.currentActivity is set on resume and cleared on pause or
 * destroy. Subclasses may override the empty menu-icon hooks. showInAppReview runs the Play in-app
 * review request and launch steps, reporting each step's outcome to analytics.
 */
package com.lanrevex.copytrade.screens.base

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.google.android.play.core.review.ReviewManagerFactory
import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.utils.AnalyticsUtils
import com.lanrevex.copytrade.utils.LocalizationUtils
import org.json.JSONObject

abstract class BaseActivity : AppCompatActivity(), BaseView {

    /**
     * Lazy, so the ToolbarBuilder is built with this activity on first access rather than at
     * construction.
     */
    protected val toolbarBuilder by lazy { ToolbarBuilder(this) }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocalizationUtils.getContextWrapper(newBase))
        // App.context keeps the raw newBase, not the localized wrapper handed to super.
        App.context = newBase
    }

    override fun onResume() {
        super.onResume()
        App.currentActivity = this
    }

    override fun onPause() {
        clearReferences()
        super.onPause()
    }

    override fun onDestroy() {
        clearReferences()
        super.onDestroy()
    }

    private fun clearReferences() {
        // The identity check matters when another activity resumes before this one is destroyed:
        // clearing unconditionally would wipe that activity's reference.
        if (this == App.currentActivity) App.currentActivity = null
    }

    open fun setBurgerMenuIcon() { }

    open fun setBackMenuIcon() {}

    /**
     * Callers may pass null as well as an id; the default is 0.
     */
    open fun unCheckedMenu(id: Int? = 0) {}

    fun showInAppReview(trigger: String) {
        val manager = ReviewManagerFactory.create(this.baseContext)
        val flow = manager.requestReviewFlow()
        // Fires once when the request finishes, whatever the outcome. "exception" holds the
        // message, or the text "null" when there is none.
        flow.addOnCompleteListener { task ->
            val json = JSONObject(mapOf(
                "flow" to "requestReviewFlow",
                "listener" to "CompleteListener",
                "trigger" to trigger,
                "is_successful" to task.isSuccessful,
                "is_complete" to task.isComplete,
                "is_canceled" to task.isCanceled,
                "exception" to task.exception?.message.toString(),
            ))
            AnalyticsUtils.trackAmplitudeEvent("In-App Review Result", json)
            if (task.isSuccessful) {
                // task.result is read only after a successful request.
                val reviewInfo = task.result
                val reviewFlow = manager.launchReviewFlow(this, reviewInfo)
                // Logs a second event of the same shape, tagged launchReviewFlow, with the same
                // trigger.
                reviewFlow.addOnCompleteListener { innerTask ->
                    val innerJson = JSONObject(mapOf(
                        "flow" to "launchReviewFlow",
                        "listener" to "CompleteListener",
                        "trigger" to trigger,
                        "is_successful" to innerTask.isSuccessful,
                        "is_complete" to innerTask.isComplete,
                        "is_canceled" to innerTask.isCanceled,
                        "exception" to innerTask.exception?.message.toString(),
                    ))
                    AnalyticsUtils.trackAmplitudeEvent("In-App Review Result", innerJson)
                }
            }
        }
    }
}
