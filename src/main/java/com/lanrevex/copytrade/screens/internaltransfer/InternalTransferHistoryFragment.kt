/*
 * Shows a paged list of the user's internal transfers and lets them filter it by status. Pages
 * come from baseApi.intTransferHistory using status, limit and offset. loadData is called when the
 * view is created, when the list can scroll no further down, and after a new filter is picked;
 * dataLoading and historyRequest keep requests from overlapping. Each response stores its
 * available filters in status, which the filter dialog needs before it can open, and hands its
 * items to initHistoryDealList, which switches between the list and an empty-state layout.
 */
package com.lanrevex.copytrade.screens.internaltransfer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.internal.InternalHistoryAvailableFilters
import com.lanrevex.copytrade.model.internal.InternalHistoryItem
import com.lanrevex.copytrade.screens.base.BaseFragment
import com.lanrevex.copytrade.screens.dialogs.InternalTransferFiltersBottomDialog
import com.lanrevex.copytrade.screens.internaltransfer.adapter.InternalTransferHistoryAdapter
import com.lanrevex.copytrade.utils.AnalyticsUtils
import io.reactivex.disposables.Disposable

class InternalTransferHistoryFragment : BaseFragment() {

    companion object {
        fun newInstance(): InternalTransferHistoryFragment {
            return InternalTransferHistoryFragment()
        }
    }

    /**
     * Set from the request's start until it terminates or is cancelled; loadData returns early
     * while it is true, so repeated scroll-end events cannot start duplicate requests.
     */
    private var dataLoading = false

    /**
     * Kept so cancelHistoryRequest can dispose a page still in flight when the filter changes or
     * the view is destroyed.
     */
    private var historyRequest: Disposable? = null

    private val historyAdapter by lazy {
        InternalTransferHistoryAdapter()
    }

    /**
     * Key of the selected filter, sent as the status parameter; "any" is the default and also
     * selects the plain filter icon in loadData.
     */
    var activeStatus = "any"

    /**
     * Page size, and also the divisor for the whole-page check in loadData.
     */
    private var limit = 50

    /**
     * Stays null until a response succeeds, and while it is null or empty the filter button does
     * nothing.
     */
    private var status: InternalHistoryAvailableFilters? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        toolbarBuilder.apply {
            enableButtonsToolbar()
            updateToolbarTitle(getString(R.string.your_transfer_history))
            enableShadowAppbar(true)
            enableToolbarButtonBack(true)
        }
        return inflater.inflate(R.layout.fragment_internal_transfer_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AnalyticsUtils.trackCommonEvent("af_content_view",
                HashMap(hashMapOf("af_content_type" to "internal_transfer_history")))

        requireView().findViewById<RecyclerView>(R.id.recycler_view_history).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            adapter = historyAdapter
            // Moves the button 400px down on downward scrolls and back up on upward ones;
            // statusChanged records whether it is hidden, so each direction starts the animation
            // only once.
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                var statusChanged = false
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    if (dy < 0 && statusChanged) {
                        requireView().findViewById<FloatingActionButton>(R.id.fab_filters).animate()
                            .translationY(0f)
                        statusChanged = false
                    } else if (dy > 0 && !statusChanged) {
                        requireView().findViewById<FloatingActionButton>(R.id.fab_filters).animate()
                            .translationY(400f)
                        statusChanged = true
                    }
                }

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Returning false here means the bottom of the list is reached; loadData then
                    // decides whether another page exists.
                    if (!recyclerView.canScrollVertically(1)) {
                        loadData()
                    }
                }
            })
        }

        requireView().findViewById<FloatingActionButton>(R.id.fab_filters).setOnClickListener {
            if (status?.getAllFilters()?.isNotEmpty() == true) {
                val dialog: InternalTransferFiltersBottomDialog =
                        InternalTransferFiltersBottomDialog.newInstance(
                            status!!.getAllFilters(),
                            status!!.getFilterByKey(activeStatus)
                        )
                dialog.onFilterSelected = { status ->
                    if (status.key != activeStatus) {
                        cancelHistoryRequest()
                        cleanData()
                        activeStatus = status.key
                        loadData()
                    }

                }
                dialog.show(requireFragmentManager(), "")
            }

        }
        loadData()
    }

    internal fun cleanData() {
        (requireView().findViewById<RecyclerView>(R.id.recycler_view_history)?.adapter as? InternalTransferHistoryAdapter)?.setItems(
            emptyList()
        )
    }

    internal fun loadData() {
        // The icon is set before the guards, so it follows activeStatus even when no request is
        // made.
        if (activeStatus == "any")
            requireView().findViewById<FloatingActionButton>(R.id.fab_filters)
                .setImageDrawable(ContextCompat.getDrawable(App.context, R.drawable.ic_filter))
        else
            requireView().findViewById<FloatingActionButton>(R.id.fab_filters)
                .setImageDrawable(ContextCompat.getDrawable(App.context, R.drawable.ic_fab))

        if (dataLoading) return
        // Only request the next page when the loaded items fill whole pages
        if (((requireView().findViewById<RecyclerView>(R.id.recycler_view_history)?.adapter as? InternalTransferHistoryAdapter)?.itemCount
            ?: 0) % limit != 0) return
        // Getting here means the count is a multiple of limit: with limit 50, 0 items requests
        // offset 0 and 100 items requests offset 100, while 120 items would have returned above
        // because the last page was short.
        dataLoading = true
        val queryParams = hashMapOf<String, Any>(
            "status" to activeStatus,
            "limit" to limit,
            "offset" to ((requireView().findViewById<RecyclerView>(R.id.recycler_view_history)?.adapter as? InternalTransferHistoryAdapter)?.itemCount ?: 0)
        )

        // doOnSubscribe shows the preloader only while the fragment is visible to the user;
        // doOnTerminate hides it and clears dataLoading after either success or error.
        historyRequest = baseApi
            .intTransferHistory(queryParams)
            .doOnSubscribe { if (userVisibleHint) onVisiblePreloader(true) }
            .doOnTerminate {
                onVisiblePreloader(false)
                dataLoading = false
            }
            .subscribe({ answer ->
                this.status = answer.availableFilters
                initHistoryDealList(answer.items)
            }, { e ->
                onError(e)
                // Passing null means the empty state appears only if nothing has loaded so far.
                initHistoryDealList(null)
            })
    }

    private fun cancelHistoryRequest() {
        historyRequest?.dispose()
        // Disposing does not signal termination, so doOnTerminate never runs; the flag and the
        // preloader have to be reset here.
        dataLoading = false
        onVisiblePreloader(false)
    }

    private fun initHistoryDealList(answer: List<InternalHistoryItem>?) {
        // A non-empty page hides the empty layout, shows the list root and appends the rows after
        // the existing ones.
        if (!answer.isNullOrEmpty()) {
            requireView().findViewById<FrameLayout>(R.id.flEmptyInternal)?.visibility =
                View.GONE
            requireView().findViewById<FrameLayout>(R.id.fl_root)?.visibility = View.VISIBLE

            (requireView().findViewById<RecyclerView>(
                R.id.recycler_view_history
            )?.adapter as? InternalTransferHistoryAdapter)?.addItems(answer)
        } else {
            if (requireView().findViewById<RecyclerView>(R.id.recycler_view_history)?.adapter as? InternalTransferHistoryAdapter != null) {
                // An empty or failed page that follows earlier pages leaves the list as it is; the
                // empty state needs the adapter to hold no rows.
                if ((requireView().findViewById<RecyclerView>(R.id.recycler_view_history)?.adapter as? InternalTransferHistoryAdapter)?.itemCount == 0) {
                    requireView().findViewById<FrameLayout>(R.id.flEmptyInternal)?.visibility =
                        View.VISIBLE
                    requireView().findViewById<FrameLayout>(R.id.fl_root)?.visibility =
                        View.GONE
                }
            }
        }
    }

    override fun onDestroyView() {
        cancelHistoryRequest()
        super.onDestroyView()
        // The lazy adapter outlives the view, so clearing it lets a recreated view start again
        // from offset zero.
        historyAdapter.setItems(emptyList())
    }
}
