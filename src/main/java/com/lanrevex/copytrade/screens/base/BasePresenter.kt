/*
 * Base for presenters. It binds a view, then runs the subclass's init, and shares the API helper,
 * data manager and cart from Kodein. onAttachPresenter must be called first, so that init can
 * already read view.
 */
package com.lanrevex.copytrade.screens.base

import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.data.network.api.ApiHelper
import com.lanrevex.copytrade.data.pref.Pref
import com.lanrevex.copytrade.di.DataManager
import com.lanrevex.copytrade.model.UserProfile
import com.lanrevex.copytrade.model.shop.ProductsCart
import com.lanrevex.copytrade.utils.isNewVersionAvailable
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

abstract class BasePresenter<V> : KodeinAware {

    override val kodein by closestKodein(App.context)
    protected val baseApi: ApiHelper by instance()
    val dataManager: DataManager by instance()
    protected val cart: ProductsCart by instance()
    var view: V? = null
        protected set

    fun onAttachPresenter(view: V) {
        this.view = view
        init()
    }

    abstract fun init()

    /**
     * Clears the cached profile, wallet and master list, then removes the stored token. Subclasses
     * may override it to add steps.
     */
    open fun logout() {
        dataManager.userProfile = null
        dataManager.walletInfo = null
        dataManager.masterList = null
        Pref.clear("token")
    }

    /**
     * Returns true only when a newer version is available and the cached profile exists with
     * registration complete. A null profile yields false.
     */
    fun isNeedBadgeNewVersion(): Boolean {
        val isNew = isNewVersionAvailable()
        var profile: UserProfile?
        if (isNew) {
            profile = dataManager.userProfile
            return (profile != null) && (profile.isRegisterComplete())
        }
        return false
    }

}
