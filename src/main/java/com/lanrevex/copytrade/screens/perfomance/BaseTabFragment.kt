/*
 * Base class for pager tabs: tabSelected does nothing unless overridden, and tabUnselected hides
 * the preloader, swallowing TypeCastException and NullPointerException.
 */
package com.lanrevex.copytrade.screens.perfomance

import com.lanrevex.copytrade.screens.base.BaseActivity
import com.lanrevex.copytrade.screens.base.BaseFragment

open class BaseTabFragment : BaseFragment() {

    open fun tabSelected(act: BaseActivity) {}
    var listener: CopierAreaListener? = null
    open fun tabUnselected() {
        try {
            onVisiblePreloader(false)
        } catch (e: TypeCastException) {
        } catch (e: NullPointerException) {
        }
    }
}
