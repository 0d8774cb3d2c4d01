/*
 * Shows a full-height bottom sheet with version news, which the user can close or react to with a
 * like or dislike. newInstance stores the calling fragment before the sheet is shown. onCreateView
 * inflates the layout and wires the close and "got it" buttons to dismiss. It makes each reaction
 * button hide the reaction area and log which reaction was chosen. It also logs one content-view
 * event and clears the last_version_new preference.
 */
package com.lanrevex.copytrade.screens.news

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout

import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.data.pref.Pref
import com.lanrevex.copytrade.di.DataManager
import com.lanrevex.copytrade.screens.base.BaseFragment
import com.lanrevex.copytrade.screens.dialogs.BottomFullSheetDialogFragment
import com.lanrevex.copytrade.utils.AnalyticsUtils

import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

class BottomNewsDialogFragment : BottomFullSheetDialogFragment(), KodeinAware {
    override val kodein by closestKodein(App.context)

    val dataManager: DataManager by instance()

    private var myView: View? = null

    lateinit var fragment: BaseFragment

    companion object {
        /**
         * Only this factory sets the lateinit fragment field, so reading fragment on an instance
         * built any other way throws UninitializedPropertyAccessException.
         */
        fun newInstance(frag: BaseFragment): BottomNewsDialogFragment{
            val instance = BottomNewsDialogFragment()
            instance.fragment = frag
            return instance
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreate(savedInstanceState)

        myView = inflater.inflate(R.layout.dialog_with_version_news, container, true)
        myView?.run {
            findViewById<ImageButton>(R.id.closeBtn)?.setOnClickListener { dismiss() }
        }
        // Runs on every view creation, so a recreated sheet logs the content view again.
        AnalyticsUtils.trackCommonEvent("af_content_view", HashMap(hashMapOf("af_content_type" to "what_news")))
        myView?.findViewById<FrameLayout>(R.id.flLike)?.setOnClickListener {
            // Like and dislike share this behaviour: each hides llLoseArea, then sends
            // news_reaction with trigger "like" or "dislike".
            myView?.findViewById<LinearLayout>(R.id.llLoseArea)?.visibility = View.GONE
            AnalyticsUtils.trackCommonEvent("news_reaction", hashMapOf("trigger" to "like"))

        }
        myView?.findViewById<FrameLayout>(R.id.flDisLike)?.setOnClickListener {
            myView?.findViewById<LinearLayout>(R.id.llLoseArea)?.visibility = View.GONE
            AnalyticsUtils.trackCommonEvent("news_reaction", hashMapOf("trigger" to "dislike"))
        }
        myView?.findViewById<FrameLayout>(R.id.btnGotIt)?.setOnClickListener{
            dismiss()
        }

        // Written each time the view is created, before the sheet is returned to be shown.
        Pref.save("last_version_new", false)
        return myView
    }



}
