/*
 * Shows a master's header and a two-page pager of statistics and deals. It is driven by hooks a
 * subclass can override: hasArgument, nickname, avatarUrl and createTabs. onViewCreated checks the
 * argument before touching anything that casts it, then fills the header and wires the pager to
 * the tab strip. The web tab gets this fragment as its parent listener.
 */
package com.lanrevex.copytrade.screens.master

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.Master
import com.lanrevex.copytrade.screens.authentication.login.JoinUsBottomDialogFragment
import com.lanrevex.copytrade.screens.base.BaseFragment
import com.lanrevex.copytrade.screens.base.BaseViewPageAdapter
import com.lanrevex.copytrade.screens.deals.ListOfDealsFragment
import com.lanrevex.copytrade.screens.master.tabs.MasterWebViewTabFragment
import com.lanrevex.copytrade.screens.master.tabs.WebViewTabFragment
import com.lanrevex.copytrade.utils.Utils

/**
 * One master's statistics page and deals, with the way to start copying the master. A stopped
 * subscription's page (HistoryMasterPerformanceFragment) is the same page for another argument.
 */
open class MasterPerformanceFragment : BaseFragment(), WebViewTabFragment.WebParentListener {

    /**
     * Cast on each read, so it throws for any other argument type; the argument check must come
     * first.
     */
    private val master: Master
        get() = argumentObject as Master

    /**
     * Read from resources on first use, which needs the fragment attached; every tab is given it.
     */
    protected val rotate by lazy { resources.getInteger(R.integer.rtl_mirror_flip).toFloat() }

    protected open fun hasArgument() = argumentObject is Master
    protected open val nickname get() = master.nickname
    protected open val avatarUrl get() = master.avatarUrl

    protected open fun createTabs(): ArrayList<BaseFragment> = arrayListOf(
        MasterWebViewTabFragment.createWebViewTabFragment(this, rotate, getString(R.string.start_copying))
            .apply { addArguments(master.summaryUrl) },
        ListOfDealsFragment.createListOfDealsTabFragment(rotate).apply { addArguments(master) }
    )

    // Built once, so the pager finds the same tab instances when the view is created again.
    private val tabs: ArrayList<BaseFragment> by lazy { createTabs() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        toolbarBuilder.enableButtonsToolbar()
        toolbarBuilder.enableShadowAppbar(false)
        return inflater.inflate(R.layout.fragment_master_performance, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Returning here leaves tabs unbuilt, so createTabs, which casts the argument, does not
        // run without a valid one.
        if (!hasArgument()) {
            rootActivity.onNavigateAction(R.id.menu_copier_area)
            return
        }
        toolbarBuilder.updateToolbarTitle(nickname)
        view.findViewById<TextView>(R.id.tvMasterNick).text = nickname
        Utils.loadCircleImage(view.findViewById<ImageView>(R.id.ivMasterAva), avatarUrl, rootActivity, true)

        val pager = view.findViewById<ViewPager>(R.id.vpPerformanceTabs)
        // Title order must match createTabs: statistics first, deals second.
        pager.adapter = BaseViewPageAdapter(
            childFragmentManager, tabs,
            arrayListOf(getString(R.string.statistics), getString(R.string.deals))
        )
        // The tab labels come from the adapter's getPageTitle.
        view.findViewById<TabLayout>(R.id.tlPerformanceTabs).setupWithViewPager(pager)
    }

    /**
     * Nothing to do when the web tab becomes visible.
     */
    override fun webFragmentVisibleNow() {}

    override fun subscribeOnMaster() {
        // A guest has no account to copy with, so is asked to join first.
        if (dataManager.userProfile == null) {
            // Shown in the child fragment manager with an empty tag.
            JoinUsBottomDialogFragment.newInstance(rootActivity).show(childFragmentManager, "")
            return
        }
        // The preloader is shown on subscription and hidden when the call ends, by success or
        // error. The reply is paired with this fragment's master, named with this@ because inside
        // apply the receiver's members take precedence.
        baseApi.checkSubscribe(master.masterId)
            .doOnSubscribe { onVisiblePreloader(true) }
            .doOnTerminate { onVisiblePreloader(false) }
            .subscribe({ answer ->
                onAttachInnerFragment(SubscribeMasterFragment().apply { addArguments(this@MasterPerformanceFragment.master, answer) }, "subscribe")
            }, { onError(it) })
    }
}
