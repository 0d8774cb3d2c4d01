package com.lanrevex.copytrade.screens.history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.HistoryMyMaster
import com.lanrevex.copytrade.screens.base.BaseFragment
import com.lanrevex.copytrade.screens.base.BaseViewPageAdapter
import com.lanrevex.copytrade.screens.deals.ListOfDealsFragment
import com.lanrevex.copytrade.screens.master.MasterPerformanceFragment
import com.lanrevex.copytrade.screens.master.SubscribeMasterFragment
import com.lanrevex.copytrade.screens.master.tabs.WebViewTabFragment
import com.lanrevex.copytrade.utils.Utils

/**
 * A stopped subscription's statistics page and deals, with the ways to copy the master again or
 * to open the master's performance.
 */
class HistoryMasterPerformanceFragment : BaseFragment(), WebViewTabFragment.WebParentListener {

    private val history: HistoryMyMaster
        get() = argumentObject as HistoryMyMaster

    private val rotate by lazy { resources.getInteger(R.integer.rtl_mirror_flip).toFloat() }

    // Built once, so the pager finds the same tab instances when the view is created again.
    private val tabs: ArrayList<BaseFragment> by lazy {
        arrayListOf(
            HistoryWebViewTabFragment.createHistoryWebViewTabFragment(this, rotate)
                .apply { addArguments(history.webViewUrl) },
            ListOfDealsFragment.createListOfDealsTabFragment(rotate).apply { addArguments(history) }
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        toolbarBuilder.enableButtonsToolbar()
        toolbarBuilder.enableShadowAppbar(false)
        return inflater.inflate(R.layout.fragment_master_performance, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (argumentObject !is HistoryMyMaster) {
            rootActivity.onNavigateAction(R.id.menu_copier_area)
            return
        }
        toolbarBuilder.updateToolbarTitle(history.nickname)
        view.findViewById<TextView>(R.id.tvMasterNick).text = history.nickname
        Utils.loadCircleImage(view.findViewById<ImageView>(R.id.ivMasterAva), history.avatarUrl, rootActivity, true)

        val pager = view.findViewById<ViewPager>(R.id.vpPerformanceTabs)
        pager.adapter = BaseViewPageAdapter(
            childFragmentManager, tabs,
            arrayListOf(getString(R.string.statistics), getString(R.string.deals))
        )
        view.findViewById<TabLayout>(R.id.tlPerformanceTabs).setupWithViewPager(pager)
    }

    override fun webFragmentVisibleNow() {}

    override fun subscribeOnMaster() {
        baseApi.checkSubscribe(history.masterId)
            .doOnSubscribe { onVisiblePreloader(true) }
            .doOnTerminate { onVisiblePreloader(false) }
            .subscribe({ answer ->
                onAttachInnerFragment(SubscribeMasterFragment().apply { addArguments(history, answer) }, "subscribe")
            }, { onError(it) })
    }

    override fun showMasterPerformance() {
        baseApi.getMaster(history.masterId)
            .doOnSubscribe { onVisiblePreloader(true) }
            .doOnTerminate { onVisiblePreloader(false) }
            .subscribe({ master ->
                onAttachInnerFragment(MasterPerformanceFragment().apply { addArguments(master) }, "masterOptions")
            }, { onError(it) })
    }
}
