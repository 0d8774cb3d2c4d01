/*
 * Loads payment requests for an account or the wallet and shows them in a RecyclerView, with a
 * floating filter button that opens a sort bottom sheet. updateInfo picks one of three API calls
 * from the account argument, keeps the supported items in paymentHistoryItems, and passes them to
 * initHistoryDepositList, which switches between the empty view and the list. The sort dialog's
 * choice comes back through onActivityResult, which filters the cached list locally without a new
 * request and swaps the filter icon. Scrolling down hides the filter button and scrolling up
 * brings it back, and opening an item scrolls the list so that item stays visible.
 */
package com.lanrevex.copytrade.screens.payments.history

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.AccountAnswer
import com.lanrevex.copytrade.model.PaymentRequestsAnswer
import com.lanrevex.copytrade.screens.account.details.BaseDetailsFragment
import com.lanrevex.copytrade.screens.dialogs.SortTransactionBottomDialog
import com.lanrevex.copytrade.utils.AnalyticsUtils
import com.lanrevex.copytrade.utils.AppConstant
import io.reactivex.Observable
import kotlinx.android.synthetic.main.fragment_deposit_layout.*

class TransactionHistoryFragment : BaseDetailsFragment(),
    TransactionHistoryAdapter.PaymentHistoryListener {

    // True while the filter button is moved off screen, so the scroll listener animates only when
    // the scroll direction changes, not on every scroll event.
    private var statusChange = false
    // Last loaded list with unsupported types removed; every filter in onActivityResult starts
    // from it, so choosing "all" again restores every item without reloading.
    private var paymentHistoryItems = ArrayList<PaymentRequestsAnswer>()
    // "all" means no filter; both values are passed to the sort dialog so it opens with the
    // current choice.
    private var activeStatus = "all"
    private var paymentType = "all"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        toolbarBuilder.enableButtonsToolbar()

        return inflater.inflate(R.layout.fragment_deposit_layout, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rcDepList.layoutManager = LinearLayoutManager(rcDepList.context)
        rcDepList.adapter = TransactionHistoryAdapter(this, this)
        btnFilter.setOnClickListener {
            val bottomSheet =
                SortTransactionBottomDialog.newInstance(this, activeStatus, paymentType)
            bottomSheet.show(requireFragmentManager(), "")
        }
        if (isAdded) {
            rcDepList.addOnScrollListener(object : RecyclerView.OnScrollListener() {

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Negative dy is a scroll toward the top, which returns the button to its
                    // place; positive dy slides it 400 pixels down out of view.
                    if (dy < 0 && this@TransactionHistoryFragment.statusChange) {
                        view.findViewById<FloatingActionButton>(R.id.btnFilter)?.animate()?.translationY(0f)
                        statusChange = false
                    } else if (dy > 0 && !this@TransactionHistoryFragment.statusChange) {
                        view.findViewById<FloatingActionButton>(R.id.btnFilter)?.animate()?.translationY(400f)
                        statusChange = true
                    }
                }
            })
        }
        // An argument that is not an AccountAnswer is treated like no account at all.
        updateInfo(argumentObject as? AccountAnswer)
    }

    override fun reloadData() {
        updateInfo(argumentObject as? AccountAnswer)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            AnalyticsUtils.trackCommonEvent("af_content_view", hashMapOf("af_content_type" to "wallet", "af_content_id" to "history"))
        }
    }

    override fun onResume() {
        super.onResume()
        // The toolbar is set up here only when the fragment has no argument object.
        if (argumentObject == null) {
            toolbarBuilder.updateToolbarTitle(getString(R.string.transaction_history))
            toolbarBuilder.enableShadowAppbar(true)
            toolbarBuilder.enableToolbarButtonBack(false)
        }
    }

    override fun updateInfo(account: AccountAnswer?) {
        if (!isAdded) {
            return
        }
        // Each load replaces the list with unfiltered data, so the filters and the icon are reset
        // to match.
        activeStatus = "all"
        paymentType = "all"
        btnFilter.setImageDrawable(
            ContextCompat.getDrawable(
                App.context,
                R.drawable.ic_filter
            )
        )
        // Three cases: a non-zero account number asks for that account's requests; an account with
        // number 0 asks for requests and history by a billing address of "wallet:" plus the wallet
        // currency name; no account sends an empty parameter map.
        val fullAccess = (account == null || account.accountNumber == 0)
        val observable: Observable<ArrayList<PaymentRequestsAnswer>>
        observable =
            if (!fullAccess && account != null) {
                baseApi.getPaymentRequestsList(
                    hashMapOf("accountNumber" to account.accountNumber)
                )
            } else if (account != null) {
                baseApi.getPaymentRequestsListAndHistory(
                    hashMapOf("billingAddress" to "wallet:${dataManager.walletInfo?.currency?.name}")
                )
            } else {
                baseApi.getPaymentRequestsList(
                    hashMapOf()
                )
            }

        observable
            .doOnSubscribe {
                onVisiblePreloader(true)
            }
            .doOnTerminate {
                onVisiblePreloader(false)
            }
            .subscribe({
                // A null answer becomes an empty list, which leads to the empty view.
                paymentHistoryItems = ArrayList(
                    it?.filter { it.isSupportedType() } ?: listOf()
                )
                initHistoryDepositList(
                    paymentHistoryItems
                )
            }, {
                onError(it)
                // On failure the empty view is shown, while paymentHistoryItems keeps what it held
                // before.
                initHistoryDepositList(null)
            })
    }

    override fun onItemPaymentClick(payment: PaymentRequestsAnswer) {
        var fragment =
            TransactionHistoryAboutFragment()
        fragment.addArguments(payment)
        onAttachInnerFragment(fragment, "hist")
    }

    override fun itemOpened(
        position: Int,
        holder: TransactionHistoryAdapter.ViewHolder
    ) {
        // The 100 ms delay lets the opened item change its layout first; measuring with its exact
        // width and unspecified height then gives the full opened height.
        Handler().postDelayed({
            val widthSpec = View.MeasureSpec.makeMeasureSpec(holder.itemView.width, View.MeasureSpec.EXACTLY)
            val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            holder.itemView.measure(widthSpec, heightSpec)
            val itemHeight = holder.itemView.measuredHeight
            val endItemPosition = holder.itemView.top + itemHeight
            val recyclerBottom = rcDepList.bottom
            // If the item ends below the list, scroll by the overflow plus bottom padding, capped
            // at the item's top so its top edge stays on screen. Example: top 300, height 500,
            // list bottom 600, padding 20 gives end 800 and a scroll of min(220, 300) = 220.
            if (endItemPosition > recyclerBottom) {
                if (holder.itemView.top > 0) {
                    rcDepList.smoothScrollBy(
                        0,
                        Math.min(
                            endItemPosition - recyclerBottom + rcDepList.paddingBottom,
                            holder.itemView.top
                        )
                    )
                }
            }
            // An item whose top is above the list is scrolled down by that negative offset so its
            // top becomes visible.
            if (holder.itemView.top < 0) {
                rcDepList.smoothScrollBy(
                    0,
                    holder.itemView.top
                )
            }
        }, 100)
    }

    private fun initHistoryDepositList(answer: List<PaymentRequestsAnswer>?) {
        // Null or empty input shows the empty view; otherwise the items go to the adapter through
        // addCollection.
        if(answer.isNullOrEmpty()){
            flEmptyListActive?.visibility = View.VISIBLE
            rcDepList?.visibility = View.GONE
        } else {
            flEmptyListActive?.visibility = View.GONE
            rcDepList?.visibility = View.VISIBLE
            (rcDepList?.adapter as? TransactionHistoryAdapter)?.addCollection(
                answer
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1102: result of the transaction sort dialog
        if (requestCode == AppConstant.REQUEST_CODE_SORT_CHANGED && resultCode == Activity.RESULT_OK) {
            // A missing type falls back to "all"; the status is converted with toString instead.
            paymentType = data?.extras?.get("type") as? String ?: "all"
            activeStatus = (data?.extras?.get("status")).toString()

            initHistoryDepositList(
                when {
                    // Each combination of the two filters picks its own case, with "all" meaning
                    // that filter is skipped; a filtered result that is empty shows the empty
                    // view.
                    activeStatus == "all" && paymentType == "all" -> paymentHistoryItems
                    activeStatus != "all" && paymentType != "all" ->
                        paymentHistoryItems.filter { it.status() == activeStatus && it.isOurType(paymentType) }
                    activeStatus == "all" && paymentType != "all" ->
                        paymentHistoryItems.filter { it.isOurType(paymentType) }
                    else -> paymentHistoryItems.filter { it.status() == activeStatus }
                }
            )

            btnFilter.setImageDrawable(
                ContextCompat.getDrawable(
                    App.context,
                    when {
                        // Any active filter switches the button to the other icon, so the user can
                        // see that the list is narrowed.
                        activeStatus == "all" && paymentType == "all" -> R.drawable.ic_filter
                        else -> R.drawable.ic_fab
                    }
                )
            )
        }
    }
}
