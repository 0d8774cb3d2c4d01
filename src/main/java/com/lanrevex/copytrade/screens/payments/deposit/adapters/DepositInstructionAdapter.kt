/*
 * Slide pager adapter where only the shown page's fragment is resumed; the others stop at started.
 */
package com.lanrevex.copytrade.screens.payments.deposit.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.lanrevex.copytrade.screens.base.BaseFragment

/**
 * One page per instruction slide, in slide order; hands back the fragments it was given.
 */
class DepositInstructionAdapter(fm: FragmentManager, private val fragments: List<BaseFragment>) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Returned as given; the pager calls this only for positions it has no fragment for yet.
     */
    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size
}
