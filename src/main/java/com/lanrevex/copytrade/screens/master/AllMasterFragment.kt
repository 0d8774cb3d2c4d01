/*
 * Shows a paged, searchable list of masters that the user sorts with two chip groups, narrows with
 * a filter dialog, and clicks to open a master's details. Every reload goes through loadMasters.
 * It asks baseApi for one page using the current search, sort and filter values, then gives the
 * result to AllMasterAdapter to append, prepend or place. topPage and bottomPage track which
 * neighbouring pages the scroll listener fetches next. Search text is debounced by a 200 ms
 * CountDownTimer that exists only between resume or tab selection and pause or tab deselection.
 * Before details open, the master's page, index and search text are stored so the next
 * onViewCreated reloads that page and scrolls back.
 */
package com.lanrevex.copytrade.screens.master

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.Master
import com.lanrevex.copytrade.model.UserState
import com.lanrevex.copytrade.screens.base.BaseActivity
import com.lanrevex.copytrade.screens.dialogs.SortMastersBottomDialog
import com.lanrevex.copytrade.screens.master.adapter.AllMasterAdapter
import com.lanrevex.copytrade.screens.perfomance.BaseTabFragment
import com.lanrevex.copytrade.utils.AnalyticsUtils
import com.lanrevex.copytrade.utils.AppConstant
import com.lanrevex.copytrade.utils.resizeHeightAnimation
import io.reactivex.disposables.Disposable
import org.json.JSONObject

class AllMasterFragment : BaseTabFragment(),
    AllMasterAdapter.AllMasterListAdapterListener, MenuItem.OnActionExpandListener, SearchView.OnQueryTextListener {


    /**
     * When true, onCreateView leaves the toolbar alone and onViewCreated skips the
     * master_rating_view event; tabSelected sends that event instead.
     */
    var isTab = false
    /**
     * Applied to the root view's rotationY in onViewCreated.
     */
    var rotateY = 0f

    /**
     * Index of the last clicked master within its page; used as the scroll position when savedPage
     * is reloaded with direction 0.
     */
    private var savedIndex = 0

    /**
     * Page of the last clicked master; 0 means none, so onViewCreated loads page 1 instead of
     * restoring.
     */
    private var savedPage = 0
    /**
     * Guards loadMasters against overlapping requests; set and cleared by the request's subscribe
     * and terminate hooks.
     */
    private var isLoading = false
    private var loadRequest: Disposable? = null
    /**
     * True while fabRefresh is slid out of view by a downward scroll, so each slide animation runs
     * once per change of scroll direction.
     */
    private var statusChange = false

    private var timer: CountDownTimer? = null
    /**
     * Set when a search countdown is started and cleared when it finishes, so a countdown cut off
     * by deinitTimer is restarted by the next initTimer.
     */
    private var searchReloadPending = false

    /**
     * Next earlier page to prepend when the list is scrolled to its top; 0 means page 1 is already
     * loaded or nothing is above.
     */
    private var topPage = 0
    /**
     * Next later page to append when the list is scrolled to its bottom.
     */
    private var bottomPage = 1

    /**
     * Looked up on the activity's toolbar menu at first access; lazy keeps that first result, null
     * included.
     */
    private val searchItem: MenuItem? by lazy { rootActivity.findViewById<Toolbar>(R.id.toolbar)?.menu?.findItem(R.id.action_search_master) }
    private val searchView: SearchView? by lazy { searchItem?.actionView as? SearchView }
    /**
     * Current search text sent with every request; savedNick keeps a copy across details
     * navigation and tab switches.
     */
    private var searchNick = ""
    private var savedNick = ""
    private var showOnlyFreeMasters = SortMastersBottomDialog.defaultOnlyFree
    private var showMastersByExp = SortMastersBottomDialog.defaultExp
    private var showMinimumSub = SortMastersBottomDialog.defaultMinimum
    /**
     * Must equal the tag of one chip in myChipGroupProgress, because onViewCreated checks the chip
     * found by this tag.
     */
    private var sortByTag = "risk_score"
    private var sortByTagPeriod = "ALL"

    /**
     * Replaces any timer with a fresh 200 ms one-shot and starts it only if a search countdown was
     * pending, so text typed before a pause still triggers its reload on resume.
     */
    fun initTimer() {
        timer?.cancel()
        timer = object : CountDownTimer(200, 200) {
            override fun onFinish() {
                // Cleared first so a later initTimer does not rerun this reload.
                searchReloadPending = false
                if (requireView().findViewById<RecyclerView>(R.id.rcMasterList) != null) {
                    (requireView().findViewById<RecyclerView>(R.id.rcMasterList).adapter as? AllMasterAdapter)?.clearCollection()
                    // Search results always restart from page 1 appended downward.
                    loadMasters(1, 1)
                }
            }

            override fun onTick(p0: Long) {}
        }
        // With no pending search the timer is only prepared; onQueryTextChange starts it.
        if (searchReloadPending) timer?.start()
    }

    /**
     * Nulling the timer also stops onQueryTextChange from marking a reload as pending while the
     * screen is paused or its tab is unselected.
     */
    fun deinitTimer() {
        timer?.cancel()
        timer = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    companion object {
        /**
         * A null rotate falls back to 0, so the view is not rotated.
         */
        fun newInstance(rotate: Float? = 0f, isTab: Boolean = false): AllMasterFragment {
            return AllMasterFragment().apply {
                this.isTab = isTab
                this.rotateY = rotate ?: 0f
            }
        }
    }


    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Only the standalone screen sets up the shared toolbar.
        if (!isTab) {
            toolbarBuilder.enableToolbarButtonBack(false)
            toolbarBuilder.enableButtonsToolbar()
            toolbarBuilder.updateToolbarTitle(getString(R.string.masters))
            toolbarBuilder.enableShadowAppbar(false)
        }
        return inflater.inflate(R.layout.fragment_all_masters_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Rotation is set before any list content is loaded.
        this.view?.rotationY = rotateY

        if (!isTab) {
            AnalyticsUtils.trackAmplitudeEvent("master_rating_view", null)
        }
        AnalyticsUtils.trackCommonEvent("af_content_view", hashMapOf("af_content_type" to "Master_rating"))



        // Blocks loadMasters while the listeners below are wired. The chip checks at the end of
        // setup fire their listeners, whose loads return early unless an earlier request is still
        // in flight, so the explicit load near the end of this method decides the first page.
        isLoading = true
        searchView?.apply {
            setOnQueryTextListener(this@AllMasterFragment)
            inputType = InputType.TYPE_CLASS_TEXT
            queryHint = getString(R.string.title_nickname)
            setIconifiedByDefault(false)
            isIconified = false
            // Removes the search field's background and hides its magnifier icon by shrinking it
            // to zero width with no drawable.
            findViewById<View>(R.id.search_plate)?.setBackgroundResource(0)
            val closeButtonImage = findViewById<View>(R.id.search_mag_icon) as? ImageView
            closeButtonImage?.let {
                it.adjustViewBounds = true
                it.maxWidth = 0
                it.layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                it.setImageDrawable(null)
            }
        }
        // Disables change animations, so adding or clearing whole pages does not animate item by
        // item.
        requireView().findViewById<RecyclerView>(R.id.rcMasterList).itemAnimator = null

        // The details panel always starts closed; if its tag said opened, the panel is hidden and
        // the toggle button turned back.
        if (requireView().findViewById<LinearLayout>(R.id.llAnimDetails).tag == "opened") {
            requireView().findViewById<LinearLayout>(R.id.llAddDetails).visibility = View.GONE
            requireView().findViewById<ImageButton>(R.id.btnShowInfo).rotation = 90f
        }
        requireView().findViewById<LinearLayout>(R.id.llAnimDetails).tag = "closed"

        // The tag on llAnimDetails is the only record of whether the stats panel is open; it is
        // toggled together with the animation.
        requireView().findViewById<FrameLayout>(R.id.llShowStats).setOnClickListener {
            val anim = requireView().findViewById<LinearLayout>(R.id.llAnimDetails)
            if (anim.tag != "opened") {
                openHideField(true)
                anim.tag = "opened"
                AnalyticsUtils.trackCommonEvent("show_my_stats", null)
            } else {
                openHideField(false)
                anim.tag = "closed"
            }
        }

        // Forces the first progress chip to be visible whatever the layout says.
        requireView().findViewById<ChipGroup>(R.id.myChipGroupProgress).getChildAt(0).visibility = View.VISIBLE

        // Runs whenever the checked sort chip changes. A checked id of -1 means nothing is checked
        // and is ignored. The checked chip becomes non-clickable so tapping it again cannot
        // uncheck it, and its tag becomes the sort key. The list is then cleared and reloaded from
        // page 1, and the title is rebuilt.
        requireView().findViewById<ChipGroup>(R.id.myChipGroupProgress).setOnCheckedChangeListener { chipGroup, i ->
            // Handle changes in your selections/check state
            if (i == -1) return@setOnCheckedChangeListener
            (0 until chipGroup.childCount).forEach {
                val chip1 = chipGroup.getChildAt(it) as? Chip
                // Non-Chip children are not expected here: the cast result is dereferenced with
                // !!.
                if (chip1!!.isChecked()) {

                    (chipGroup.getChildAt(it) as? Chip)?.isClickable = false
                    sortByTag = (chipGroup.getChildAt(it) as? Chip)?.tag.toString()
                    (chipGroup.getChildAt(it) as? Chip)?.setTextColor(Color.WHITE)
                } else {
                    chipGroup.getChildAt(it).setClickable(true)
                    (chipGroup.getChildAt(it) as? Chip)?.setTextColor(Color.parseColor("#464F65"))
                }
            }
            (requireView().findViewById<RecyclerView>(R.id.rcMasterList).adapter as? AllMasterAdapter?)?.clearCollection()
            // Resets the upward cursor so the fresh first page has nothing above it.
            topPage = 0
            loadMasters(1, 1)
            setUpMasterTitle()


        }

        // Same handling as the progress chips, but the checked chip's tag becomes the period sent
        // with requests and shown in the title.
        requireView().findViewById<ChipGroup>(R.id.myChipGroupPeriod).setOnCheckedChangeListener { chipGroup, i ->
            // Handle changes in your selections/check state
            if (i == -1) return@setOnCheckedChangeListener
            (0 until chipGroup.childCount).forEach {
                val chip1 = chipGroup.getChildAt(it) as? Chip
                if (chip1!!.isChecked()) {

                    (chipGroup.getChildAt(it) as? Chip)?.isClickable = false
                    sortByTagPeriod = (chipGroup.getChildAt(it) as? Chip)?.tag.toString()
                    (chipGroup.getChildAt(it) as? Chip)?.setTextColor(Color.WHITE)
                } else {
                    chipGroup.getChildAt(it).setClickable(true)
                    (chipGroup.getChildAt(it) as? Chip)?.setTextColor(Color.parseColor("#464F65"))
                }
            }
            (requireView().findViewById<RecyclerView>(R.id.rcMasterList).adapter as? AllMasterAdapter?)?.clearCollection()
            topPage = 0
            loadMasters(1, 1)
            setUpMasterTitle()

        }



        // Checks the chips whose tags match the current sort and period, which restores the
        // highlighted chips and fires the listeners above.
        requireView().findViewById<ChipGroup>(R.id.myChipGroupProgress).check(requireView().findViewById<ChipGroup>(R.id.myChipGroupProgress).findViewWithTag<Chip>(sortByTag).id)
        requireView().findViewById<ChipGroup>(R.id.myChipGroupPeriod).check(requireView().findViewById<ChipGroup>(R.id.myChipGroupPeriod).findViewWithTag<Chip>(sortByTagPeriod).id)

        val adapter = requireView().findViewById<RecyclerView>(R.id.rcMasterList).adapter
        // List wiring runs only when the RecyclerView has no AllMasterAdapter yet or it is empty,
        // so listeners are not added twice to a populated list.
        if (adapter !is AllMasterAdapter || adapter.itemCount == 0) {
            searchItem?.setOnActionExpandListener(this)

            requireView().findViewById<RecyclerView>(R.id.rcMasterList).apply {
                layoutManager = LinearLayoutManager(context)
                // The fragment is passed both as listener and as the second constructor argument
                // the adapter expects.
                this.adapter = AllMasterAdapter(this@AllMasterFragment, this@AllMasterFragment)
            }
            requireView().findViewById<FloatingActionButton>(R.id.btnFilter)?.setOnClickListener {
                // Disabled for 500 ms so a quick double tap cannot open two filter dialogs.
                requireView().findViewById<FloatingActionButton>(R.id.btnFilter)?.isClickable = false
                // The chosen filters come back in onActivityResult, read with this dialog's field
                // names.
                val bottomDialog = SortMastersBottomDialog.newInstance(this,
                    showOnlyFreeMasters, showMastersByExp, showMinimumSub)
                bottomDialog.show(requireFragmentManager(), "")
                Handler().postDelayed({
                    // requireView throws once the view is gone, so the delayed re-enable is
                    // wrapped in try/catch.
                    try {
                        requireView().findViewById<FloatingActionButton>(R.id.btnFilter)?.isClickable = true
                    } catch (ex: Exception) {

                    }
                }, 500)

            }
            setUpFilterBtn()
            if (isAdded)
                // Two-way paging: reaching the bottom appends bottomPage; reaching the top
                // prepends topPage while it is above 0. onScrolled can fire many times at an edge,
                // and loadMasters drops the extra calls while isLoading is true. Scrolling also
                // slides fabRefresh out of view and collapses the stats panel.
                requireView().findViewById<RecyclerView>(R.id.rcMasterList).addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)

                        // canScrollVertically(1) is false only when the list cannot scroll further
                        // down.
                        if (!recyclerView.canScrollVertically(1)) {
                            loadMasters(bottomPage, 1)
                        }

                        // Example: after restoring page 3, topPage is 2. Reaching the top prepends
                        // page 2 and then page 1, after which topPage is 0 and this stops.
                        if (!recyclerView.canScrollVertically(-1) && topPage > 0) {
                            loadMasters(topPage, -1)
                        }
                        // dy below 0 means the content moved toward its top, so the refresh button
                        // slides back in.
                        if (dy < 0 && statusChange) {
                            (view?.findViewById<FloatingActionButton?>(R.id.fabRefresh))?.animate()?.translationY(0f)
                            statusChange = false
                        } else if (dy > 0 && !statusChange) {
                            (view?.findViewById<FloatingActionButton?>(R.id.fabRefresh))?.animate()?.translationY(400f)
                            statusChange = true
                            if (requireView().findViewById<LinearLayout>(R.id.llAnimDetails).tag == "opened") {
                                openHideField(false)
                                requireView().findViewById<LinearLayout>(R.id.llAnimDetails).tag = "closed"
                            }
                        }
                    }
                })

        }
        // Restores the search left before opening details. setQuery with submit true also runs
        // onQueryTextChange and onQueryTextSubmit.
        if (savedNick.isNotEmpty()) {
            searchNick = savedNick
            searchItem?.expandActionView()
            searchView?.setQuery(savedNick, true)
        }
        // Called after the query is restored, so a countdown marked pending by that query is
        // restarted here.
        initTimer()
        isLoading = false
        // A saved page is loaded with direction 0, which sets both cursors around it and scrolls
        // to savedIndex.
        if (savedPage == 0) loadMasters(1, 1) else loadMasters(savedPage, 0)

        val states = listOf(UserState.NEED_ADD_INFO.state, UserState.NEED_ADD_INFO_WITH_NAMES.state)

        // Users whose profile state is in either listed state are sent to an external sign-up page
        // in a browser.
        if (states.contains(dataManager.userProfile?.state)) {
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse("https://accounts.example/signup/?accountType=copy-trade-copier")
            startActivity(i)
        }


    }

    /**
     * The risk score sort shows its title alone. Other sorts format master_order_title with the
     * sort title and period text. For example, gain with 1M passes the top_gainers and
     * last_one_month strings. Without a context the strings come from App.context, but the
     * formatted case yields null.
     */
    private fun setUpMasterTitle() {
        val title = when (sortByTag) {
            "countCopiers" -> context?.getString(R.string.most_popular) ?: App.context.getString(R.string.most_popular)

            "risk_score" -> context?.getString(R.string.top_risk_score) ?: App.context.getString(R.string.top_risk_score)
            "gain" -> context?.getString(R.string.top_gainers) ?: App.context.getString(R.string.top_gainers)
            else -> ""
        }
        val time = when (sortByTagPeriod) {
            "1M" -> context?.getString(R.string.last_one_month) ?: App.context.getString(R.string.last_one_month)
            "2W" -> context?.getString(R.string.last_two_weeks) ?: App.context.getString(R.string.last_two_weeks)
            "3M" -> context?.getString(R.string.last_three_months) ?: App.context.getString(R.string.last_three_months)
            "6M" -> context?.getString(R.string.last_six_months) ?: App.context.getString(R.string.last_six_months)
            "ALL" -> context?.getString(R.string.all_time) ?: App.context.getString(R.string.all_time)
            else -> ""
        }
        requireView().findViewById<TextView>(R.id.tvMasterTitle).text = if (sortByTag == "risk_score") {
            title
        } else context?.getString(R.string.master_order_title)?.let { String.format(it, title, time) }
    }

    /**
     * The details panel is measured against the container's width to get its full height.
     * resizeHeightAnimation receives 0 then that height when opening, and the reverse when
     * closing, over 100 ms. The toggle button rotates to 180 when open and 0 when closed.
     */
    private fun openHideField(isOpen: Boolean) {

        requireView().findViewById<ImageButton>(R.id.btnShowInfo)?.animate()?.rotation(if (isOpen) 180f else 0f)?.start()


        val widthSpec = View.MeasureSpec.makeMeasureSpec(requireView().findViewById<LinearLayout>(R.id.llAnimDetails).width, View.MeasureSpec.AT_MOST)
        requireView().findViewById<LinearLayout>(R.id.llAddDetails).measure(widthSpec, ViewGroup.LayoutParams.WRAP_CONTENT)

        // The container is disabled while the panel is open and enabled when it is closed.
        requireView().findViewById<LinearLayout>(R.id.llAnimDetails).isEnabled = !isOpen
        with(requireView().findViewById<LinearLayout>(R.id.llAddDetails)) {
            resizeHeightAnimation(if (isOpen) 0 else measuredHeight, if (!isOpen) 0 else measuredHeight, durations = 100)
        }

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores a reference to this fragment in the saved state under a fixed key.
        fragmentManager?.putFragment(outState, "myFragmentName", this)
    }


    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Becoming visible again replays the saved search into the search view.
        if (isVisibleToUser) {
            if (savedNick.isNotEmpty()) {
                searchItem?.expandActionView()
                searchView?.setQuery(savedNick, true)
            }
        }
    }


    override fun onResume() {
        super.onResume()
        initTimer()
    }

    override fun onPause() {
        super.onPause()
        deinitTimer()
        Log.d("onPause", "onPause")
        // Collapsing the search view on pause means setUserVisibleHint and onViewCreated must
        // expand it again from savedNick.
        searchItem?.collapseActionView()
    }

    /**
     * Returning true lets the search item collapse.
     */
    override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
        return true
    }

    /**
     * Returning true lets the search item expand.
     */
    override fun onMenuItemActionExpand(item: MenuItem): Boolean {
        return true
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        // Submitting only hides the keyboard; the reload comes from the debounce timer.
        searchView?.clearFocus()
        return true
    }

    /**
     * Each real change restarts the 200 ms countdown, so only the last text typed within 200 ms
     * reloads the list. Without a timer, searchNick still changes but no reload is queued.
     * Returning false lets the SearchView also handle the change itself.
     */
    override fun onQueryTextChange(newText: String?): Boolean {
        if (searchNick != newText) {
            searchNick = newText ?: ""
            timer?.cancel()
            if (timer != null) searchReloadPending = true
            timer?.start()
        }
        return false
    }

    /**
     * direction 1 appends page, -1 prepends it, and 0 places it as the restored position; the
     * adapter receives direction and page with the list.
     */
    fun loadMasters(page: Int, direction: Int) {
        // The filter button fades out while a search is active.
        showHideFilterBtn()
        // A first page loaded afresh replaces the list, so a request still in flight for the old
        // list is dropped, not this one.
        if (page == 1 && direction == 1 && loadRequest?.isDisposed == false) { loadRequest?.dispose(); isLoading = false }
        // Drops calls while a request runs, including repeated scroll-edge events.
        if (isLoading) return
        // Analytics record the full query only for first pages.
        if (page == 1) {
            AnalyticsUtils.trackCommonEvent("load_master_list",
                hashMapOf("searchNick" to searchNick, "showOnlyFreeMasters" to showOnlyFreeMasters, "showMastersByExp" to showMastersByExp, "sortByTag" to sortByTag, "sortByTagPeriod" to sortByTagPeriod, "investAmount" to showMinimumSub, "withRisky" to false)
            )
        }
        loadRequest = baseApi.getMastersList(page, searchNick, true, showOnlyFreeMasters, showMastersByExp, sortByTag, sortByTagPeriod, showMinimumSub, false)
            .doOnSubscribe {
                // The preloader shows only while this tab is visible to the user, but isLoading is
                // set regardless.
                if (userVisibleHint)
                    onVisiblePreloader(true)

                isLoading = true
            }
            .doOnTerminate {
                if (userVisibleHint)
                    onVisiblePreloader(false)

                // doOnTerminate runs on success and on error, so the guard is always released.
                isLoading = false
            }
            .subscribe({ list ->
                (requireView().findViewById<RecyclerView>(R.id.rcMasterList).adapter as AllMasterAdapter).sortByTagPeriod = sortByTagPeriod
                (requireView().findViewById<RecyclerView>(R.id.rcMasterList).adapter as AllMasterAdapter).addCollection(list, direction, page)
                val itemCount = (requireView().findViewById<RecyclerView>(R.id.rcMasterList).adapter as AllMasterAdapter).itemCount
                // Zero items in the adapter as a whole, not in this page, switches to the empty
                // placeholder.
                if (itemCount == 0) {

                    requireView().findViewById<LinearLayout>(R.id.flEmptyListMasters)?.visibility = View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.rcMasterList)?.visibility = View.GONE

                } else {
                    requireView().findViewById<LinearLayout>(R.id.flEmptyListMasters)?.visibility = View.GONE
                    requireView().findViewById<RecyclerView>(R.id.rcMasterList)?.visibility = View.VISIBLE
                    // Each master keeps its page and position within that page, which
                    // onClickDetails saves for the return trip.
                    list.forEachIndexed { index, master ->
                        master.page = page
                        master.pageIndex = index
                    }
                    when (direction) {
                        // Example: restoring page 3 sets bottomPage to 4 and topPage to 2, then
                        // scrolls savedIndex to 20 pixels below the top.
                        0 -> {
                            bottomPage = page + 1
                            topPage = page - 1

                            (requireView().findViewById<RecyclerView>(R.id.rcMasterList).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(savedIndex, 20)

                        }
                        // An empty page leaves bottomPage unchanged.
                        1 -> bottomPage = page + 1
                        -1 -> topPage = page - 1
                    }

                }
            }, { isLoading = false; onError(it) })
    }

    /**
     * Example: a master on page 3 at index 5 gives savedPage 3 and savedIndex 5, so the next
     * onViewCreated calls loadMasters(3, 0).
     */
    override fun onClickDetails(master: Master) {

        savedPage = master.page
        savedNick = searchNick
        savedIndex = master.pageIndex
        AnalyticsUtils.trackAmplitudeEvent("master_details_view", JSONObject(mapOf("master_id" to master.masterId, "master_risk" to master.riskScore)))
        val fragment = MasterPerformanceFragment()
        fragment.addArguments(master)
        onAttachInnerFragment(fragment, "masterOptions")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == AppConstant.REQUEST_CODE_SORT_CHANGED) {
            if (resultCode == Activity.RESULT_OK) {
                // Extras are read only while the fragment is attached, since the reload below
                // needs its view.
                if (!isAdded) return
                showOnlyFreeMasters = data?.extras?.get(SortMastersBottomDialog.freeFieldName) as Boolean
                // The experience and minimum values are read through toString, so they parse
                // whatever type the extras hold.
                showMastersByExp = data?.extras?.get(SortMastersBottomDialog.expFieldName).toString().toInt()
                showMinimumSub = data?.extras?.get(SortMastersBottomDialog.minimunFieldName).toString().toFloat()
                // The filter icon is updated before the list is reloaded with the new filters.
                setUpFilterBtn()
                (requireView().findViewById<RecyclerView>(R.id.rcMasterList).adapter as? AllMasterAdapter?)?.clearCollection()
                topPage = 0
                loadMasters(1, 1)
            }
        }
    }

    /**
     * The plain filter icon shows only when all three filters equal the dialog's defaults; any
     * change switches to the other icon.
     */
    fun setUpFilterBtn() {
        if (showOnlyFreeMasters == SortMastersBottomDialog.defaultOnlyFree && showMastersByExp == SortMastersBottomDialog.defaultExp && showMinimumSub == SortMastersBottomDialog.defaultMinimum) {
            requireView().findViewById<FloatingActionButton>(R.id.btnFilter)?.setImageDrawable(ContextCompat.getDrawable(App.context, R.drawable.ic_filter))
        } else {
            requireView().findViewById<FloatingActionButton>(R.id.btnFilter)?.setImageDrawable(ContextCompat.getDrawable(App.context, R.drawable.ic_fab))
        }
    }


    /**
     * An empty search text shows the button; any search text fades it to fully transparent.
     */
    fun showHideFilterBtn() {
        if (searchNick != "") {
            requireView().findViewById<FloatingActionButton>(R.id.btnFilter)?.animate()?.alpha(0.0f)
        } else {
            requireView().findViewById<FloatingActionButton>(R.id.btnFilter)?.animate()?.alpha(1.0f)
        }
    }

    override fun tabUnselected() {
        super.tabUnselected()
        // Keeps the search text for the next time this tab is shown, and drops any pending
        // countdown timer.
        savedNick = searchNick
        deinitTimer()
    }

    /**
     * A reload after an error starts over from page 1.
     */
    override fun reloadByError() {
        (requireView().findViewById<RecyclerView>(R.id.rcMasterList).adapter as? AllMasterAdapter?)?.clearCollection()
        topPage = 0
        loadMasters(1, 1)
    }

    override fun tabSelected(act: BaseActivity) {
        AnalyticsUtils.trackAmplitudeEvent("master_rating_view", null)
        // Recreates the debounce timer, restarting a search countdown left pending when the tab
        // was unselected.
        initTimer()
    }

}
