/*
 * Base for account detail screens whose subclasses refresh their content from an optional
 * AccountAnswer through updateInfo.
 */
package com.lanrevex.copytrade.screens.account.details

import com.lanrevex.copytrade.model.AccountAnswer
import com.lanrevex.copytrade.screens.base.BaseFragment

abstract class BaseDetailsFragment : BaseFragment() {

    enum class TypeProfileMasterMode(value: String?){
        CREATE_MODE("create"),
        EDIT_MODE("edit")
    }

    abstract fun updateInfo(account: AccountAnswer? = null)
}
