/*
 * Reuses the master performance page for a HistoryMyMaster argument by overriding its argument
 * check, header data, tab list and two actions. Both actions fetch from the server by the
 * history's masterId and show the preloader while the call runs. Each then attaches the next
 * screen as an inner fragment.
 */
package com.lanrevex.copytrade.screens.history

import com.lanrevex.copytrade.model.HistoryMyMaster
import com.lanrevex.copytrade.screens.base.BaseFragment
import com.lanrevex.copytrade.screens.deals.ListOfDealsFragment
import com.lanrevex.copytrade.screens.master.MasterPerformanceFragment
import com.lanrevex.copytrade.screens.master.SubscribeMasterFragment

/**
 * A stopped subscription's statistics page and deals, with the ways to copy the master again or
 * to open the master's performance.
 */
class HistoryMasterPerformanceFragment : MasterPerformanceFragment() {

    /**
     * Throws if the argument is another type, which is why the parent checks hasArgument first.
     */
    private val history: HistoryMyMaster
        get() = argumentObject as HistoryMyMaster

    override fun hasArgument() = argumentObject is HistoryMyMaster
    override val nickname get() = history.nickname
    override val avatarUrl get() = history.avatarUrl

    override fun createTabs(): ArrayList<BaseFragment> = arrayListOf(
        HistoryWebViewTabFragment.createHistoryWebViewTabFragment(this, rotate)
            .apply { addArguments(history.webViewUrl) },
        ListOfDealsFragment.createListOfDealsTabFragment(rotate).apply { addArguments(history) }
    )

    /**
     * Goes straight to the subscription check and passes the history record along with the answer.
     */
    override fun subscribeOnMaster() {
        baseApi.checkSubscribe(history.masterId)
            .doOnSubscribe { onVisiblePreloader(true) }
            .doOnTerminate { onVisiblePreloader(false) }
            .subscribe({ answer ->
                onAttachInnerFragment(SubscribeMasterFragment().apply { addArguments(history, answer) }, "subscribe")
            }, { onError(it) })
    }

    override fun showMasterPerformance() {
        // Loads the full Master, because the plain performance page accepts only that type as its
        // argument.
        baseApi.getMaster(history.masterId)
            .doOnSubscribe { onVisiblePreloader(true) }
            .doOnTerminate { onVisiblePreloader(false) }
            .subscribe({ master ->
                onAttachInnerFragment(MasterPerformanceFragment().apply { addArguments(master) }, "masterOptions")
            }, { onError(it) })
    }
}
