/*
 * Contract a screen offers its presenter: navigation, logout, preloader, error reporting, and
 * attaching or detaching nested fragments.
 */
package com.lanrevex.copytrade.screens.base

interface BaseView {
    fun onNavigateAction(itemId: Int)
    fun onLogout()
    fun onVisiblePreloader(visible: Boolean)
    fun onError(throwable: Throwable? = null)
    fun onAttachInnerFragment(fragment: BaseFragment, addToBackStack: String? = null)
    fun onDetachInnerFragment(fragment: BaseFragment)
}
