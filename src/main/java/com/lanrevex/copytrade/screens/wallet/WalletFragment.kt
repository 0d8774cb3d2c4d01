/*
 * Shows the wallet screen: once the view exists it requests wallet info, then fills in the balance
 * and builds a pager with three tabs (actions, history, about). The request's Disposable is kept
 * so onDestroyView can cancel it before the view goes away. onResume sets up the toolbar and the
 * drawer icon colour, and onPause recolours the wallet balance in the navigation menu. A global
 * payment_success flag makes the pager open on the history tab once.
 */
package com.lanrevex.copytrade.screens.wallet

import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.customs.NoSwipeViewPager
import com.lanrevex.copytrade.model.AccountAnswer
import com.lanrevex.copytrade.model.WalletInfo
import com.lanrevex.copytrade.screens.StartActivity
import com.lanrevex.copytrade.screens.base.BaseFragment
import com.lanrevex.copytrade.screens.base.BaseViewPageAdapter
import com.lanrevex.copytrade.screens.payments.history.TransactionHistoryFragment
import com.lanrevex.copytrade.utils.AppConstant
import com.lanrevex.copytrade.utils.Utils
import com.lanrevex.copytrade.utils.convertToCamelBalance
import io.reactivex.disposables.Disposable

class WalletFragment : BaseFragment() {
    /**
     * This is null until onViewCreated subscribes, and it is read only by onDestroyView.
     */
    private var walletInfoRequest: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_wallet, container, false)

    override fun onResume() {
        super.onResume()
        toolbarBuilder.let {
            it.enableToolbarButtonBack(false)
            it.enableButtonsToolbar()
            it.updateToolbarTitle(getString(R.string.wallet))
            it.enableShadowAppbar(true)
        }
        (activity as StartActivity).toggle.drawerArrowDrawable.color = ContextCompat.getColor(context
                ?: App.context, R.color.green_default)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Utils.hideKeyBoard(activity)

        // The preloader shows on subscribe and hides on termination, so it also hides when the
        // request fails or is dropped with the view.
        walletInfoRequest = baseApi.walletInfo()
                .doOnSubscribe { onVisiblePreloader(true) }
                .doOnTerminate { onVisiblePreloader(false) }
                .doOnDispose { onVisiblePreloader(false) }
                .subscribe(::initWallet, ::onError)

        // Posted so that the drawer item is checked after the current message finishes; the
        // checked state of this item is what onPause reads to pick the balance colour.
        view.post { rootActivity.findViewById<NavigationView>(R.id.nav_view).setCheckedItem(R.id.menu_wallet) }
    }

    private fun initWallet(walletInfo: WalletInfo) {
        // The response is stored on dataManager before any UI is built from it.
        dataManager.walletInfo = walletInfo
        requireView().findViewById<TextView>(R.id.tvWalletAmount).apply {
            // The last argument is 32 scaled pixels converted to pixels, e.g. 64 px at a scaled
            // density of 2.0; a null amount leaves the text null.
            text = walletInfo.amount?.toDouble()?.convertToCamelBalance(walletInfo.currency?.name, 0,
                    (32 * Resources.getSystem().displayMetrics.scaledDensity).toInt())
        }
        // The tabs are bound before the pager gets its adapter; setupWithViewPager refreshes the
        // tabs when the adapter is assigned below.
        requireView().findViewById<TabLayout>(R.id.tab_wallet).setupWithViewPager(requireView().findViewById(R.id.vpDetailsWallet))

        // This order must match headerNames: index 0 is actions, 1 is history, 2 is about. The
        // history tab gets an empty AccountAnswer.
        val fragmentsList: Array<BaseFragment> = arrayOf(WalletActionFragment(),
                TransactionHistoryFragment().apply { addArguments(AccountAnswer()) }, WalletAboutFragment())

        val headerNames = arrayListOf(getString(R.string.actions),
                getString(R.string.history),
                getString(R.string.about))

        // childFragmentManager makes the tab fragments children of this fragment.
        val upPagerAdapter = BaseViewPageAdapter(childFragmentManager, arrayListOf(*fragmentsList), headerNames)

        requireView().findViewById<NoSwipeViewPager>(R.id.vpDetailsWallet).adapter = upPagerAdapter

        // Jumps to the history tab (index 1) once, then clears the global flag so later visits
        // open on actions.
        if (AppConstant.payment_success){
            requireView().findViewById<NoSwipeViewPager>(R.id.vpDetailsWallet).setCurrentItem(1)
            AppConstant.payment_success = false
        }

        (rootActivity as? StartActivity)?.updateWallet()
    }

    override fun onDestroyView() {
        // This runs before super tears the view down: disposing stops initWallet, which calls
        // requireView, from running later, and doOnDispose hides the preloader.
        walletInfoRequest?.dispose()
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        toolbarBuilder.enableShadowAppbar(true)
        // Menu balance text color follows whether the wallet item is still checked
        activity?.findViewById<NavigationView>(R.id.nav_view)?.menu
                ?.findItem(R.id.menu_wallet)?.actionView?.findViewById<TextView>(R.id.tvMenuBalanceWallet)?.apply {
                    setTextColor(ContextCompat.getColor(this@WalletFragment.context ?: App.context,
                            when (activity?.findViewById<NavigationView>(R.id.nav_view)?.menu?.findItem(R.id.menu_wallet)!!.isChecked) {
                                true -> R.color.white
                                false -> R.color.black_default
                            }
                    ))
                }
    }
}
