/*
 * Hosts three tabs (performance, master rating, deals) in a ViewPager tied to a bottom TabLayout.
 * The fragment list is built lazily and served by a FragmentPagerAdapter. A selection listener
 * calls selectTab, which sets the label, toolbar title and menu items and then notifies the live
 * child, and unselectTab, which clears the label. On startup the tab in the shared
 * AppConstant.defaultCopierTab opens, and that value is reset to 0.
 */
package com.lanrevex.copytrade.screens.perfomance

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.screens.base.BaseActivity
import com.lanrevex.copytrade.screens.base.BaseFragment
import com.lanrevex.copytrade.screens.deals.ListOfDealsFragment
import com.lanrevex.copytrade.screens.master.AllMasterFragment
import com.lanrevex.copytrade.utils.AppConstant

class MainCopierFragment : BaseFragment(), CopierAreaListener{
    /**
     * First read happens in onViewCreated, so context is attached there; each factory gets the
     * rtl_mirror_flip integer as a Float. List order must match tab order 0 to 2.
     */
    private val frag: ArrayList<BaseTabFragment> by lazy {
        arrayListOf(
                MyPerformanceFragment.newInstance(this, context?.resources?.getInteger(R.integer.rtl_mirror_flip)?.toFloat()) as BaseTabFragment,
                AllMasterFragment.newInstance(context?.resources?.getInteger(R.integer.rtl_mirror_flip)?.toFloat(), true) as BaseTabFragment,
                ListOfDealsFragment.createListOfDealsTabFragment(context?.resources?.getInteger(R.integer.rtl_mirror_flip)?.toFloat()) as BaseTabFragment
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main_copier, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // FragmentPagerAdapter calls getItem only when no fragment is tagged for a position, so
        // after restoration the shown pages may not be these list instances.
        requireView().findViewById<ViewPager>(R.id.vpMainShop).adapter = object : FragmentPagerAdapter(childFragmentManager) {
            val fragments = frag

            override fun getItem(position: Int): BaseTabFragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                // Hard-coded to match the three entries of frag; openTab checks against frag.size
                // instead.
                return 3
            }
        }
        // setupWithViewPager rebuilds the tabs from the adapter, so icons must be set after this
        // call.
        requireView().findViewById<TabLayout>(R.id.tlCopierBotMenu).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.vpMainShop))
        requireView().findViewById<TabLayout>(R.id.tlCopierBotMenu).getTabAt(0)?.setIcon(R.drawable.ic_nav_investment)
        requireView().findViewById<TabLayout>(R.id.tlCopierBotMenu).getTabAt(1)?.setIcon(R.drawable.ic_nav_rating)
        requireView().findViewById<TabLayout>(R.id.tlCopierBotMenu).getTabAt(2)?.setIcon(R.drawable.ic_nav_trades)
        // Nudge the two child views of every tab closer together
        for (i in 0 until requireView().findViewById<TabLayout>(R.id.tlCopierBotMenu).tabCount) {
            // The TabLayout's first child holds one ViewGroup per tab; margins are in pixels,
            // moving the text down 5 and the icon up 10.
            val tab1 = (requireView().findViewById<TabLayout>(R.id.tlCopierBotMenu).getChildAt(0) as ViewGroup).getChildAt(i) as ViewGroup
            val text = tab1.getChildAt(0)
            (text.layoutParams as LinearLayout.LayoutParams).setMargins(0, 5, 0, -5)
            text.requestLayout()
            val icon = tab1.getChildAt(1)
            (icon.layoutParams as LinearLayout.LayoutParams).setMargins(0, -10, 0, 10)
            icon.requestLayout()
        }
        requireView().findViewById<TabLayout>(R.id.tlCopierBotMenu).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.let {
                    // The let already rules out null, so the !! cannot throw.
                    unselectTab(tab!!.position)
                }
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    selectTab(tab!!.position)
                }
            }
        })
        // After setup, tab 0 is already selected, so select() on it fires no onTabSelected; the
        // explicit call covers that case. For a default of 2, selectTab runs twice, once from the
        // listener and once here.
        openTab(AppConstant.defaultCopierTab)
        selectTab(AppConstant.defaultCopierTab)
        // Reset so later view creations start on the first tab unless the value is set again.
        AppConstant.defaultCopierTab = 0
    }

    private fun unselectTab(position: Int) {
        val item = requireView().findViewById<TabLayout>(R.id.tlCopierBotMenu).getTabAt(position)
        // Only the selected tab shows a label; the others keep just their icon.
        item?.text = ""
        val fragment = requireView().findViewById<ViewPager>(R.id.vpMainShop).adapter as FragmentPagerAdapter
        val frag = fragment.getItem(position) as BaseTabFragment
        frag.tabUnselected()
    }

    private fun selectTab(position: Int) {
        val itShopSearch: MenuItem? = activity?.findViewById<Toolbar>(R.id.toolbar)?.menu?.findItem(R.id.action_search_master)
        val itToolbarUpdate: MenuItem? = activity?.findViewById<Toolbar>(R.id.toolbar)?.menu?.findItem(R.id.action_update)
        val itShopHelp: MenuItem? = activity?.findViewById<Toolbar>(R.id.toolbar)?.menu?.findItem(R.id.action_shop_help)
        // Every item starts hidden and search collapsed; each branch shows only what its tab
        // needs, and null items are skipped.
        itShopHelp?.isVisible = false
        itToolbarUpdate?.isVisible = false
        itShopSearch?.isVisible = false
        itShopSearch?.collapseActionView()
        // Positions outside 0..2 match no branch, leaving items hidden and the title unchanged.
        when (position) {
            0 -> {
                requireView().findViewById<TabLayout>(R.id.tlCopierBotMenu).getTabAt(0)?.text = getString(R.string.investments)
                toolbarBuilder.enableToolbarButtonBack(false)
                toolbarBuilder.updateToolbarTitle(getString(R.string.performance))
                toolbarBuilder.enableShadowAppbar(false)
                itToolbarUpdate?.isVisible = true
                itShopSearch?.isVisible = false
            }
            1 -> {
                requireView().findViewById<TabLayout>(R.id.tlCopierBotMenu).getTabAt(1)?.text = getString(R.string.rating)
                toolbarBuilder.enableToolbarButtonBack(false)
                toolbarBuilder.enableShadowAppbar(false)
                toolbarBuilder.updateToolbarTitle(getString(R.string.masters))
                itToolbarUpdate?.isVisible = false
                itShopSearch?.isVisible = true
            }
            2 -> {
                requireView().findViewById<TabLayout>(R.id.tlCopierBotMenu).getTabAt(2)?.text = getString(R.string.deals)
                toolbarBuilder.enableToolbarButtonBack(false)
                toolbarBuilder.enableShadowAppbar(true)
                toolbarBuilder.updateToolbarTitle(getString(R.string.deals))
                itToolbarUpdate?.isVisible = true
                itShopSearch?.isVisible = false
            }
        }
        val pagerAdapter = requireView().findViewById<ViewPager>(R.id.vpMainShop).adapter as FragmentPagerAdapter
        // Matches the android:switcher:<pager id>:<item id> tag the adapter gives attached pages,
        // with getItemId defaulting to the position; falls back to the list entry.
        val frag = (childFragmentManager.findFragmentByTag("android:switcher:" + R.id.vpMainShop + ":" + pagerAdapter.getItemId(position))
                ?: pagerAdapter.getItem(position)) as BaseTabFragment
        // The cast throws if the activity is null or not a BaseActivity.
        frag.tabSelected(activity as BaseActivity)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun openTab(position: Int) {
        // Positions past the last index are ignored; select() fires the listener only when the tab
        // changes.
        if (position > frag.size - 1) return
        requireView().findViewById<TabLayout>(R.id.tlCopierBotMenu).getTabAt(position)?.select()
    }


}
