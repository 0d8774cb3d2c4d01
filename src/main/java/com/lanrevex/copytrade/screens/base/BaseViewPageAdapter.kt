/*
 * Pager adapter over a fixed fragment list with optional titles.
 */
package com.lanrevex.copytrade.screens.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * One page per fragment, titled from titles at the same index. The pages are told when they
 * become visible through setUserVisibleHint, which they rely on.
 */
@Suppress("DEPRECATION")
class BaseViewPageAdapter(
    fm: FragmentManager,
    private val fragments: List<Fragment>,
    private val titles: List<String>
) : FragmentPagerAdapter(fm) {

    /**
     * Hands back the given instance; the pager asks for it only when the fragment manager holds no
     * fragment for that position.
     */
    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    /**
     * A missing title gives null instead of an index error.
     */
    override fun getPageTitle(position: Int): CharSequence? = titles.getOrNull(position)
}
