/*
 * Shows a paged, filterable list of deals in a RecyclerView tab. The deals belong either to the
 * argument object (a Master, MyMaster or HistoryMyMaster) or, when there is none, to the copier's
 * own trades. Every entry point that resets the list (onViewCreated, refresh, updateInfo,
 * onActivityResult) clears the adapter, sets page back to 1, clears isLoading and bumps
 * loadGeneration before calling loadData. loadData picks an endpoint by the argument's type and
 * hands the reply to initHistoryDealList, which appends the rows and advances page. Reaching the
 * end of the list asks for the next page, and the shared isLoading and loadGeneration fields drop
 * overlapping requests and stale replies.
 */
package com.lanrevex.copytrade.screens.deals

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.appsflyer.AFInAppEventParameterName
import com.appsflyer.AFInAppEventType
import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.DealAnswer
import com.lanrevex.copytrade.model.HistoryMyMaster
import com.lanrevex.copytrade.model.Master
import com.lanrevex.copytrade.model.MyMaster
import com.lanrevex.copytrade.screens.base.BaseActivity
import com.lanrevex.copytrade.screens.dialogs.DialogButton
import com.lanrevex.copytrade.screens.dialogs.FilterDialsBottomDialog
import com.lanrevex.copytrade.screens.dialogs.MainDialog
import com.lanrevex.copytrade.screens.perfomance.BaseTabFragment
import com.lanrevex.copytrade.utils.AnalyticsUtils
import com.lanrevex.copytrade.utils.AppConstant
import kotlinx.android.synthetic.main.fragment_deals_list.*
import kotlinx.android.synthetic.main.fragment_deals_list.view.*

class ListOfDealsFragment : BaseTabFragment(), ListOfDealsAdapter.DealsAdapterListener {
    // True from subscription until initHistoryDealList runs or the list is reset; while it is
    // true, loadData returns at once, so repeated scroll-end calls do not request the same page
    // twice.
    private var isLoading = false
    // Counter bumped on every reset; each request captures it and ignores its reply if it has
    // changed since (a request started at generation 3 whose reply arrives after a refresh moved
    // it to 4 is discarded).
    private var loadGeneration = 0
    // Next page to request, starting at 1; it only grows when a non-empty page arrives, so after
    // an empty reply the next scroll-end asks for the same page again.
    private var page = 1
    // Status filter sent with every request; "all" also selects the plain filter icon.
    private var activeStatus: String = "all"
    // Last object passed to loadData, reused by scroll-end loading, refresh, the close-trade
    // reload and getScreenName.
    private var masterOrNull: Any? = null
    // True while the filter button is slid down out of view; it makes onScrolled start an
    // animation only when the scroll direction changes, not on every scroll event.
    private var statusChange: Boolean = false
    // Set by the factory before any view exists and applied to the root view in onViewCreated.
    var rotateY: Float = 0.0f
    // Looked up once, on first access, in the host activity's toolbar; it is null if the toolbar
    // or the update item is missing.
    private val refreshItem: MenuItem? by lazy {
        val topToolbar = rootActivity.findViewById<Toolbar?>(R.id.toolbar)
        topToolbar?.menu?.findItem(R.id.action_update)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_deals_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view?.rotationY = rotateY
        rcDealList.layoutManager = LinearLayoutManager(rcDealList.context)
        rcDealList.adapter = ListOfDealsAdapter(this, this)
        // History deals get no filter button, so their status stays "all" unless updateInfo
        // changes the argument.
        if (argumentObject is HistoryMyMaster) {
            btnFilter.visibility = View.GONE
        } else {
            btnFilter.visibility = View.VISIBLE

            btnFilter.setOnClickListener {
                // The dialog is given the current status; onActivityResult applies a new one when
                // REQUEST_CODE_SORT_CHANGED comes back OK.
                FilterDialsBottomDialog.newInstance(this, activeStatus).show(requireFragmentManager(), "")
            }
        }

        if (isAdded) {
            rcDealList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // dy < 0 is an upward scroll, which brings the button back; dy > 0 slides it
                    // 400 px down, out of view.
                    if (dy < 0 && statusChange) {
                        view.btnFilter?.animate()?.translationY(0f)
                        statusChange = false
                    } else if (dy > 0 && !statusChange) {
                        view.btnFilter?.animate()?.translationY(400f)
                        statusChange = true
                    }
                }

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // canScrollVertically(1) is false at the bottom of the list, and also when the
                    // list is too short to scroll. This check runs on every state change there, so
                    // several calls can arrive together and the isLoading guard drops the extra
                    // ones.
                    if (!recyclerView.canScrollVertically(1)) {
                        loadData(masterOrNull)
                    }
                }
            })
        }
        // Reset before the first load so a recreated view starts unfiltered on page 1.
        activeStatus = "all"
        isLoading = false
        masterOrNull = argumentObject
        refresh()
        // Only the own-trades tab (no argument) binds the toolbar's update action.
        if (argumentObject == null) refreshItem?.setOnMenuItemClickListener {
            refresh()
            true
        }
        swipe_container?.setOnRefreshListener {
            refresh()
        }
    }

    // Binds the toolbar's update action to this fragment again each time the own-trades tab is
    // selected, and shows the preloader again if a load is still running.
    override fun tabSelected(act: BaseActivity) {
        if (argumentObject == null) {
            val topToolbar: Toolbar? = act.findViewById(R.id.toolbar)
            topToolbar?.menu?.findItem(R.id.action_update)?.setOnMenuItemClickListener {
                refresh()
                true
            }
            if (isLoading) {
                onVisiblePreloader(true)
            }
        }
    }

    // Clearing isLoading lets a new request start even while one is pending, and the
    // loadGeneration bump makes that pending reply get ignored.
    fun refresh() {
        swipe_container?.isRefreshing = false
        page = 1
        (rcDealList?.adapter as? ListOfDealsAdapter)?.clearCollection()
        isLoading = false
        loadGeneration++
        loadData(masterOrNull)
    }

    // Analytics are sent only when the tab becomes visible, not when it is hidden.
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if(isVisibleToUser)
            analiticHelper()
    }

    // Sends a content-view event whose id is the nickname with a prefix chosen by the argument's
    // type; nothing is sent when there is no argument.
    fun analiticHelper() {
        when (argumentObject) {
            is Master ->                 AnalyticsUtils.trackCommonEvent(
                    AFInAppEventType.CONTENT_VIEW,
                    hashMapOf(
                        AFInAppEventParameterName.CONTENT_TYPE to "master_perfomance",
                        AFInAppEventParameterName.CONTENT_ID to "deals_${(argumentObject as Master).nickname}"
                    )
            )
            is MyMaster ->  AnalyticsUtils.trackCommonEvent(
                    AFInAppEventType.CONTENT_VIEW,
                    hashMapOf(
                        AFInAppEventParameterName.CONTENT_TYPE to "my_perfomance",
                        AFInAppEventParameterName.CONTENT_ID to "deals_by_master_${(argumentObject as MyMaster).nickname}"
                    )
            )
            is HistoryMyMaster -> AnalyticsUtils.trackCommonEvent(
                    AFInAppEventType.CONTENT_VIEW,
                    hashMapOf(
                        AFInAppEventParameterName.CONTENT_TYPE to "my_perfomance",
                        AFInAppEventParameterName.CONTENT_ID to "deals_by_master_history_${(argumentObject as HistoryMyMaster).nickname}"
                    )
                )
        }
    }

    // The appbar shadow is turned off only when showing a specific master's or account's deals.
    override fun onResume() {
        super.onResume()
        if (argumentObject != null) {
            toolbarBuilder.enableShadowAppbar(false)
        }
    }

    // Does the same reset as refresh, but also sets the filter back to "all", restores the default
    // icon and replaces argumentObject; it does nothing while the fragment is detached.
    fun updateInfo(master: Any?) {
        if (!isAdded)
            return
        page = 1
        activeStatus = "all"
        (rcDealList?.adapter as? ListOfDealsAdapter)?.clearCollection()
        isLoading = false
        loadGeneration++
        btnFilter?.setImageDrawable(ContextCompat.getDrawable(App.context, R.drawable.ic_filter))
        argumentObject = master
        loadData(master)
        if (isReallyVisible())
            analiticHelper()
    }

    private fun loadData(master: Any? = null) {
        // Guards against overlapping requests: isLoading is set in doOnSubscribe and cleared in
        // initHistoryDealList or when the list is reset, so scroll-end calls made while a page is
        // in flight are dropped; a reset makes the pending page's result be ignored.
        if (isLoading)
            return
        // Captured so that the callbacks below can tell whether a reset happened while this
        // request was in flight.
        val generation = loadGeneration
        masterOrNull = master
        when {
            // A Master is queried by masterId, MyMaster and HistoryMyMaster by accountId; anything
            // else, null included, goes to the copier's own history endpoint.
            master is Master -> baseApi.getTradingHistoryList(master.masterId, activeStatus, page)
                .doOnSubscribe {
                    isLoading = true
                    if (userVisibleHint) {
                        onVisiblePreloader(true)
                    }
                }
                .doOnTerminate {
                    onVisiblePreloader(false)
                    swipe_container?.isRefreshing = false
                }
                .subscribe({ if (generation == loadGeneration) initHistoryDealList(it) }, {
                    onError(it)
                    // On failure, passing null still clears isLoading and shows the empty
                    // placeholder if no rows are loaded yet.
                    if (generation == loadGeneration) initHistoryDealList(null)
                })
            master is MyMaster -> baseApi.getTradingHistoryList(master.accountId, activeStatus, page)
                .doOnSubscribe {
                    isLoading = true
                    if (userVisibleHint) {
                        onVisiblePreloader(true)
                    }
                }
                .doOnTerminate {
                    onVisiblePreloader(false)
                    swipe_container?.isRefreshing = false
                }
                .subscribe({ if (generation == loadGeneration) initHistoryDealList(it) }, {
                    onError(it)
                    if (generation == loadGeneration) initHistoryDealList(null)
                })
            master is HistoryMyMaster -> baseApi.getTradingHistoryList(master.accountId, activeStatus, page)
                .doOnSubscribe {
                    isLoading = true
                    if (userVisibleHint) {
                        onVisiblePreloader(true)
                    }
                }
                .doOnTerminate {
                    onVisiblePreloader(false)
                    swipe_container?.isRefreshing = false
                }
                .subscribe({ if (generation == loadGeneration) initHistoryDealList(it) }, {
                    onError(it)
                    if (generation == loadGeneration) initHistoryDealList(null)
                })
            else -> baseApi.getCopierTradingHistoryList(activeStatus, page)
                .doOnSubscribe {
                    isLoading = true
                    if (userVisibleHint) {
                        onVisiblePreloader(true)
                    }
                }
                .doOnTerminate {
                    // Unlike the other branches, this one hides the preloader only while the tab
                    // is visible.
                    if (userVisibleHint) {
                        onVisiblePreloader(false)
                    }
                    swipe_container?.isRefreshing = false
                }
                .subscribe({ if (generation == loadGeneration) initHistoryDealList(it) }, {
                    // Here the list is updated before onError runs; the other branches report the
                    // error first.
                    if (generation == loadGeneration) initHistoryDealList(null)
                    onError(it)
                })
        }
    }

    // Asks for confirmation first; "Yes" sends the copier account number and the deal's order as
    // dealId. On success it logs the profit and reloads after 2000 ms through updateInfo, which
    // also resets the filter to "all".
    override fun onCloseTrade(deal: DealAnswer) {
        MainDialog(
            getString(R.string.dialog_unsubscribe_title),
            getString(R.string.popup_body_close_deals),
            null,
            arrayListOf(
                DialogButton(getString(R.string.no), {}),
                DialogButton(getString(R.string.yes), {
                    baseApi
                        .closeDeals(hashMapOf("copierAccountNumber" to deal.accountNumber, "dealId" to deal.order))
                        .doOnSubscribe {
                            if (userVisibleHint) {
                                onVisiblePreloader(true)
                            }
                        }
                        .doOnTerminate { onVisiblePreloader(false) }
                        .subscribe({
                            AnalyticsUtils.trackCommonEvent(
                                "close_trade",
                                hashMapOf("profit" to deal.profit.toString())
                            )
                            // The Handler is built on the current thread's looper, and updateInfo
                            // returns early if the fragment is detached by the time the 2000 ms
                            // delay ends.
                            Handler().postDelayed({
                                updateInfo(masterOrNull)
                            }, 2000
                            )
                        }, { onError(it) })
                })
            )
        ).show(childFragmentManager, "")
    }

    // Waits 100 ms, then measures the item at its current width with unbounded height to get its
    // full opened height. It scrolls the list so that the whole item shows.
    override fun itemOpened(position: Int, holder: ListOfDealsAdapter.ViewHolder) {
        Handler().postDelayed({
            if (isAdded) {
                // For measuring the view before showing (so we might scroll)
                holder.itemView.measure(
                    View.MeasureSpec.makeMeasureSpec(holder.itemView.width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )
                val height = holder.itemView.measuredHeight
                val top = holder.itemView.top
                val bottom = rcDealList.bottom
                val anchorY = top + height
                // Example: top 900, measured height 400 and list bottom 1100 give anchorY 1300 and
                // offset 200; with paddingBottom 16 the list scrolls up min(216, 900) = 216.
                if (anchorY > bottom && top > 0) { // The item is cut off on the screen's bottom
                    // So to make it full visible we should slide it up
                    // But we have to think that if there is a large list,
                    // we shouldn't scroll beyond zero to not show a white empty space
                    val offset = anchorY - bottom
                    // Keep the bottom padding and not scroll more than top
                    val max = Math.min(offset + rcDealList.paddingBottom, top)
                    rcDealList.smoothScrollBy(0, max)
                }
                // A negative top scrolls the list down by that amount, so the item's top edge
                // comes back into view.
                if (holder.itemView.top < 0) {
                    // The item is cut off at the top, so slide it down
                    rcDealList.smoothScrollBy(0, holder.itemView.top)
                }
            }
        }, 100)
    }

    // Always clears isLoading. An empty or null reply shows the placeholder only when the adapter
    // is still empty, so an empty later page keeps the rows already shown.
    private fun initHistoryDealList(answer: List<DealAnswer>?) {
        isLoading = false

        if (answer.isNullOrEmpty()) {
            (rcDealList?.adapter as? ListOfDealsAdapter)?.apply {
                if (itemCount == 0) {
                    flEmptyListActive?.visibility = View.VISIBLE
                    rcDealList?.visibility = View.GONE
                }
            }
        } else {
            // Page advances only after a non-empty reply, which is what lets scroll-end loading
            // fetch the next page.
            ++page
            flEmptyListActive?.visibility = View.GONE
            rcDealList?.visibility = View.VISIBLE
            (rcDealList?.adapter as? ListOfDealsAdapter)?.addCollection(answer)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The new status is read from the "sort" extra, then the list is reset and loaded from
        // page 1 with it.
        if (requestCode == AppConstant.REQUEST_CODE_SORT_CHANGED && resultCode == Activity.RESULT_OK) {
            activeStatus = data?.extras?.get("sort").toString()
            page = 1
            (rcDealList?.adapter as? ListOfDealsAdapter)?.clearCollection()
            isLoading = false
            loadGeneration++
            loadData(masterOrNull)
            // Any status other than "all" switches the button to the ic_fab icon, so it shows that
            // a filter is active.
            btnFilter?.setImageDrawable(ContextCompat.getDrawable(App.context, if (activeStatus == "all") R.drawable.ic_filter else R.drawable.ic_fab))
            AnalyticsUtils.trackCommonEvent(
                "filter_trades",
                hashMapOf("status" to activeStatus, "screen" to getScreenName())
            )
        }
    }

    // Logs a show_trade_info event with the given status and the current screen name.
    override fun showHideInfo(status: String) {
        AnalyticsUtils.trackCommonEvent(
            "show_trade_info",
            hashMapOf("status" to status, "screen" to getScreenName())
        )
    }

    // Derived from masterOrNull's type, so it follows the latest argument passed to loadData.
    private fun getScreenName() =
        if (masterOrNull is Master)
            "master_perfomance"
        else if (masterOrNull is MyMaster)
            "my_perfomance"
        else if (masterOrNull is HistoryMyMaster)
            "my_perfomance_history"
        else "my_trades"

    companion object {
        /**
         * A null rotation is stored as 0.
         */
        fun createListOfDealsTabFragment(rotate: Float? = 0f) = ListOfDealsFragment().apply {
            this.rotateY = rotate ?: 0.0f
        }

    }
}
