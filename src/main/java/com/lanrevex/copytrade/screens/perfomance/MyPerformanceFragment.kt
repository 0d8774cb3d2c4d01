/*
 * Shows the user's copy-trading results: a summary card of profit, floating profit, equity and
 * gain, plus a list of current and past subscribed masters built from two combined API calls.
 * refresh() starts both loads and runs on view creation, from the toolbar update item and on
 * swipe-to-refresh. The isLoading flag, set and cleared around the masters request, stops a
 * refresh from starting while one is in flight. Tapping an entry sends an analytics event and
 * opens an inner details fragment. A stored start-screen master id opens that master's details
 * once the list arrives, and is then reset to 0.
 */
package com.lanrevex.copytrade.screens.perfomance

import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.data.pref.Pref
import com.lanrevex.copytrade.model.HistoryMyMaster
import com.lanrevex.copytrade.model.MyMaster
import com.lanrevex.copytrade.model.SubscriptionState
import com.lanrevex.copytrade.screens.base.BaseActivity
import com.lanrevex.copytrade.screens.history.HistoryMasterPerformanceFragment
import com.lanrevex.copytrade.screens.perfomance.adapter.MyMasterAdapter
import com.lanrevex.copytrade.utils.AnalyticsUtils
import com.lanrevex.copytrade.utils.resizeHeightAnimation
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import kotlinx.android.synthetic.main.fragment_my_perfomance_layout.view.*
import org.json.JSONObject

class MyPerformanceFragment : BaseTabFragment(), MyMasterAdapter.MyMasterAdapterListener {

    /**
     * True from subscription to termination of the masters request; refresh() returns early while
     * it is set, and tabSelected uses it to show the preloader again.
     */
    private var isLoading: Boolean = false
    /**
     * Y rotation applied to the root view in onViewCreated; newInstance sets it.
     */
    var rotateY = 0f
    /**
     * Looked up in the host activity's toolbar on first access, so it is null if the toolbar or
     * item is absent at that moment.
     */
    private val refreshItem by lazy { (rootActivity.findViewById<Toolbar>(R.id.toolbar))?.menu?.findItem(R.id.action_update) }
    /**
     * Latest active masters from loadMasters; it is handed to the details fragment and scanned for
     * the start-screen id.
     */
    private var masterList = ArrayList<MyMaster>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_perfomance_layout, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view?.rotationY = rotateY

        AnalyticsUtils.trackCommonEvent("af_content_view", hashMapOf(
                "af_content_type" to "my_perfomance",
                "af_content_id" to "main"))

        requireView().rcMyMasterList.layoutManager = LinearLayoutManager(requireView().rcMyMasterList.context)
        requireView().rcMyMasterList.adapter = MyMasterAdapter(this, this)

        // The tag on llAnimDetails holds the stats panel state. If the layout already says
        // "opened", the details are collapsed and the arrow reset, then the tag becomes "closed"
        // so the first tap opens it.
        if(requireView().llAnimDetails.tag == "opened"){
            requireView().llAddDetails.visibility = View.GONE
            requireView().btnShowInfo.rotation = 90f
        }
        requireView().llAnimDetails.tag = "closed"
        requireView().llShowStats.setOnClickListener {
            if(requireView().llAnimDetails.tag != "opened"){
                openHideField(true)
                requireView().llAnimDetails.tag = "opened"
                AnalyticsUtils.trackCommonEvent("show_my_stats", null)
            }else{
                openHideField(false)
                requireView().llAnimDetails.tag = "closed"
            }
        }

        refresh()

        requireView().btnGoToRating.setOnClickListener {
            // Asks the listener to switch to tab index 1; nothing happens if no listener was set.
            listener?.openTab(1)
        }

        refreshItem?.setOnMenuItemClickListener {
            refresh()
            true
        }

        (requireView().swipe_container as? SwipeRefreshLayout)?.setOnRefreshListener {
            refresh()
        }
    }

    fun refresh(){
        (requireView().swipe_container as? SwipeRefreshLayout)?.isRefreshing = false
        // Only loadMasters sets isLoading, so a summary request can still be in flight when a new
        // refresh passes this check.
        if(isLoading){
            return
        }
        loadMasters()
        loadMyStats()
    }

    private fun openHideField(isOpen: Boolean) {
        requireView().btnShowInfo.animate().rotation(if (isOpen) 180f else 0f).start()
        // Measuring first gives measuredHeight, the expanded height of the details block, bounded
        // by the container's width.
        val widthSpec = View.MeasureSpec.makeMeasureSpec(requireView().llAnimDetails.width, View.MeasureSpec.AT_MOST)
        requireView().llAddDetails.measure(widthSpec, ViewGroup.LayoutParams.WRAP_CONTENT)

        // The container is disabled while the panel is open.
        requireView().llAnimDetails.isEnabled = !isOpen
        // 0 times density is always 0. Opening animates from 0 to the measured height, closing
        // from the measured height back to 0, with durations = 100.
        requireView().llAddDetails.resizeHeightAnimation(
                if (isOpen) (0 * Resources.getSystem().displayMetrics.density).toInt() else requireView().llAddDetails.measuredHeight,
                if (!isOpen) (0 * Resources.getSystem().displayMetrics.density).toInt() else requireView().llAddDetails.measuredHeight, durations = 100)
    }

    override fun tabSelected(act: BaseActivity) {
        // Rebinds the toolbar update item to this fragment's refresh each time this tab is
        // selected.
        act.findViewById<Toolbar>(R.id.toolbar)?.menu?.findItem(R.id.action_update)?.
                setOnMenuItemClickListener { refresh(); true }
        if(isLoading){
            onVisiblePreloader(true)
        }
    }

    private fun loadMyStats() {
        baseApi.getCopierSummary()
                .doOnSubscribe { }
                .doOnTerminate {
                }
                .subscribe({
                    // The sign is written by hand: negative values print "- ", then the currency
                    // sign, then the absolute value to two decimals. For example, -12.5 with "$"
                    // gives "- $12.50".
                    if(it.profit >= 0){
                        requireView().tvMyProfit.text = String.format("%s%.2f", it.currency.sign, Math.abs(it.profit))

                    }else{
                        requireView().tvMyProfit.text = String.format("- %s%.2f", it.currency.sign, Math.abs(it.profit))
                    }

                    if(it.floatProfit >= 0){
                        requireView().tvMyFloatProfit.text = String.format("%s%.2f", it.currency.sign, Math.abs(it.floatProfit))

                    }else{
                        requireView().tvMyFloatProfit.text = String.format("- %s%.2f", it.currency.sign, Math.abs(it.floatProfit))
                    }

                    if(it.equity >= 0){
                        requireView().tvMyEquity.text = String.format("%s%.2f", it.currency.sign, Math.abs(it.equity))
                    }else{
                        requireView().tvMyEquity.text = String.format("- %s%.2f", it.currency.sign, Math.abs(it.equity))
                    }

                    if(it.gain >= 0){
                        // Gain has no currency sign; 3.456 becomes "3.46 %".
                        requireView().tvMyGain.text = String.format("%.2f %%", Math.abs(it.gain))
                    }else{
                        requireView().tvMyGain.text = String.format("- %.2f %%", Math.abs(it.gain))
                    }

                    // tvMyProfit is enabled only when profit is zero or more, so its
                    // state-dependent styling can mark a loss.
                    requireView().tvMyProfit.isEnabled = it.profit >= 0
                }, this::onError)
    }

    private fun loadMasters(){
        // combineLatest emits the pair only after both requests have emitted, and again whenever
        // either one emits later.
        Observable.combineLatest(baseApi.getMyMastersList(),
                baseApi.getHistoryMyMastersList(),
                BiFunction { mList: ArrayList<MyMaster>, hList: ArrayList<HistoryMyMaster> -> mList to hList })
                .doOnSubscribe {
                    isLoading = true
                    if(userVisibleHint){
                        onVisiblePreloader(true)
                    }
                }
                .doOnTerminate {
                    if(userVisibleHint){
                        onVisiblePreloader(false)
                    }
                    isLoading = false
                }
                .subscribe({
                    masterList = it.first
                    (requireView().rcMyMasterList.adapter as MyMasterAdapter).addMasterAndHistoryCollection(masterList, it.second)
                    // An adapter count of exactly 2 counts as having no masters; the empty
                    // placeholder then replaces the list.
                    if((requireView().rcMyMasterList.adapter as MyMasterAdapter).itemCount == 2){
                        requireView().flEmptyListInvestment.visibility = View.VISIBLE
                        requireView().rcMyMasterList.visibility = View.GONE
                    }else{
                        requireView().flEmptyListInvestment.visibility = View.GONE
                        requireView().rcMyMasterList.visibility = View.VISIBLE
                    }

                    // open the subscription requested as start screen, then clear the request
                    if(Pref.getSubscriptionStartScreen() > 0L){
                        // The stored id is compared with masterId as a Long, and every match opens
                        // details. The pref is cleared even when nothing matched, so the request
                        // is consumed once.
                        for (master in masterList) {
                            if(master.masterId.toLong() == Pref.getSubscriptionStartScreen()){
                                onClickDetails(master)
                            }
                        }
                        Pref.setSubscriptionStartScreen(0L)
                    }
                }, {
                    // The error path also clears isLoading before reporting, so a later refresh is
                    // not blocked.
                    isLoading = false
                    onError(it)
                })
    }

    override fun onClickDetails(master: MyMaster) {
        val params = JSONObject(mapOf(
                "master_id" to master.masterId,
                "master_risk" to master.riskScore,
                "available_funds" to master.equity))
        // Only ACTIVE and BK_PAUSED add a status; other states send the event without one.
        when(master.state){
            SubscriptionState.ACTIVE.state -> params.put("status", "active")
            SubscriptionState.BK_PAUSED.state -> params.put("status", "pause")
            else -> {}
        }
        AnalyticsUtils.trackAmplitudeEvent("Subscription Details View", params)
        val args = MyPerformanceDetailsFragment()
        // The details fragment gets the chosen master together with the whole current list.
        args.addArguments(master, masterList)
        onAttachInnerFragment(args, "perfomance")
    }
    override fun onClickDetails(history: HistoryMyMaster) {
        // Past subscriptions always report available_funds as 0 and status as "stop".
        val json = JSONObject(mapOf(
                "master_id" to history.masterId,
                "master_risk" to history.riskScore,
                "available_funds" to 0f,
                "status" to "stop"))
        AnalyticsUtils.trackAmplitudeEvent("Subscription Details View", json)
        val args = HistoryMasterPerformanceFragment()
        args.addArguments(history)
        onAttachInnerFragment(args, "history")
    }

    companion object {
        /**
         * The listener and rotation are assigned directly on the new instance; a null rotate
         * becomes 0f.
         */
        fun newInstance(list: CopierAreaListener, rotate: Float? = 0f): MyPerformanceFragment {
            val argument = MyPerformanceFragment()
            argument.listener = list
            argument.rotateY = rotate?:0f
            return argument
        }
    }
}
