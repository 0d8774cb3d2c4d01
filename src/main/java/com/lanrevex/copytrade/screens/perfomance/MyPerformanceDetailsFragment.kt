/*
 * Pairs a card pager over all subscriptions with a three-tab pager for the selected one.
 * argumentObject holds the current MyMaster and argumentObject2 the full list. Changing cards
 * rewrites the current argument and hands the new master to the three tabs. updateTab reloads the
 * list from the server and refreshes the cards and the current tabs, and onActivityResult forwards
 * results to the options tab.
 */
package com.lanrevex.copytrade.screens.perfomance

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.data.pref.Pref
import com.lanrevex.copytrade.model.MyMaster
import com.lanrevex.copytrade.screens.base.BaseFragment
import com.lanrevex.copytrade.screens.base.BaseViewPageAdapter
import com.lanrevex.copytrade.screens.deals.ListOfDealsFragment
import com.lanrevex.copytrade.screens.master.tabs.WebViewTabFragment
import com.lanrevex.copytrade.screens.perfomance.adapter.CardsMyMasterAdapter
import com.lanrevex.copytrade.screens.perfomance.tabs.MyMasterOptionsFragment
import com.lanrevex.copytrade.utils.CardsPagerTransformerBasic

/**
 * One subscription's statistics, deals and options. Cards on top swipe through all my
 * subscriptions, and the tabs follow the card shown.
 */
class MyPerformanceDetailsFragment : BaseFragment(), MyPerformanceDetailsListener,
    WebViewTabFragment.WebParentListener {

    private val master: MyMaster
        get() = argumentObject as MyMaster

    /**
     * Unchecked: onViewCreated checks only the ArrayList type, not its element type.
     */
    @Suppress("UNCHECKED_CAST")
    private val masterList: ArrayList<MyMaster>
        get() = argumentObject2 as ArrayList<MyMaster>

    private val rotate by lazy { resources.getInteger(R.integer.rtl_mirror_flip).toFloat() }

    // Each tab gets its master before the pager creates its view; built once, so the pager finds
    // the same instances when the view is created again.
    private val webTab by lazy {
        WebViewTabFragment.createWebViewTabFragment(this, rotate).apply { addArguments(master.webViewUrl) }
    }
    private val dealsTab by lazy {
        ListOfDealsFragment.createListOfDealsTabFragment(rotate).apply { addArguments(master) }
    }
    private val optionsTab by lazy {
        MyMasterOptionsFragment.createMyMasterOptionsTabFragment(this, rotate).apply { addArguments(master) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        toolbarBuilder.enableButtonsToolbar()
        toolbarBuilder.enableShadowAppbar(false)
        toolbarBuilder.updateToolbarTitle(getString(R.string.performance))
        return inflater.inflate(R.layout.fragment_my_performance_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both arguments are checked before master, masterList or a lazy tab is touched, since
        // each of them casts.
        if (argumentObject !is MyMaster || argumentObject2 !is ArrayList<*>) {
            rootActivity.onNavigateAction(R.id.menu_copier_area)
            return
        }
        val cards = view.findViewById<ViewPager>(R.id.vpMasterCards)
        cards.adapter = CardsMyMasterAdapter(childFragmentManager, masterList, this)
        cards.setPageTransformer(false, CardsPagerTransformerBasic())
        // Starts on the current master's card; if it is missing, indexOfFirst gives -1, raised to
        // 0 so the first card shows. It is set before the listener is added, so this start does
        // not call showMaster.
        cards.currentItem = masterList.indexOfFirst { it.masterId == master.masterId }.coerceAtLeast(0)
        cards.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Every later card change swaps the tabs to that card's master.
                showMaster((cards.adapter as CardsMyMasterAdapter).getItem(position))
            }
        })

        val pager = view.findViewById<ViewPager>(R.id.vpPerformanceTabs)
        // Tab order is web, deals, options, matching the titles.
        pager.adapter = BaseViewPageAdapter(
            childFragmentManager, arrayListOf(webTab, dealsTab, optionsTab),
            arrayListOf(getString(R.string.statistics), getString(R.string.deals), getString(R.string.options))
        )
        view.findViewById<TabLayout>(R.id.tlPerformanceTabs).setupWithViewPager(pager)
        // A deep link to a subscription's orders opens the deals tab once.
        if (Pref.getSubscriptionStartTab() > 0L) {
            // The stored number is taken as the tab index, so 2 would open options; 0 means no
            // jump.
            pager.currentItem = Pref.getSubscriptionStartTab().toInt()
            Pref.setSubscriptionStartTab(0L)
        }
    }

    /**
     * A tab whose view exists reloads at once; one without a view takes the master as its argument
     * and shows it when its view is created.
     */
    private fun showMaster(myMaster: MyMaster) {
        // Replacing the argument makes master, and so updateTab and onActivityResult, follow the
        // new card.
        argumentObject = myMaster
        if (webTab.view != null) webTab.updateInfo(myMaster.webViewUrl) else webTab.addArguments(myMaster.webViewUrl)
        if (dealsTab.view != null) dealsTab.updateInfo(myMaster) else dealsTab.addArguments(myMaster)
        if (optionsTab.view != null) optionsTab.updateInfo(myMaster) else optionsTab.addArguments(myMaster)
    }

    override fun updateTab() {
        // The preloader is shown while the call runs.
        baseApi.getMyMastersList()
            .doOnSubscribe { onVisiblePreloader(true) }
            .doOnTerminate { onVisiblePreloader(false) }
            .subscribe({ list ->
                val adapter = view?.findViewById<ViewPager>(R.id.vpMasterCards)?.adapter as? CardsMyMasterAdapter
                // Skipped if the fragment's view is gone when the reply arrives, though the tabs
                // are still updated below.
                adapter?.updateAllItem(list)
                // The adapter keeps its pages, so the equity shown on each card is rewritten here.
                list.forEach {
                    // Uses the default locale, so 1234.5 becomes $1234.50, or $1234,50 where a
                    // comma is the decimal mark.
                    adapter?.getView(it.masterId)?.findViewById<TextView>(R.id.tvEquity)?.text =
                        String.format("$%.2f", it.equity)
                }
                // If the current master is no longer in the list, the tabs keep their old data.
                list.firstOrNull { it.masterId == master.masterId }?.let { showMaster(it) }
            }, { onError(it) })
    }

    /**
     * Nothing to do when the web tab becomes visible.
     */
    override fun webFragmentVisibleNow() {}

    // The options tab asks the activity for the notification settings result, and the activity
    // passes results only to its own fragments.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded only with a valid argument and once the options tab has a view.
        if (argumentObject is MyMaster && optionsTab.view != null) optionsTab.onActivityResult(requestCode, resultCode, data)
    }
}
