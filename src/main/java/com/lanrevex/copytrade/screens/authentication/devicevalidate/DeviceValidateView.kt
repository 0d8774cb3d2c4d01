/*
 * Callbacks the device-validation presenter uses to update its screen; both message methods take a
 * string resource id plus optional format arguments.
 */
package com.lanrevex.copytrade.screens.authentication.devicevalidate

import com.lanrevex.copytrade.screens.base.BaseView

interface DeviceValidateView : BaseView {
    fun showCodeFieldError(code: Int, vararg formatArgs: String = emptyArray())
    fun showSnapMessage(code: Int, vararg formatArgs: String = emptyArray())
    fun onPersonalInfoLoaded(name: String, email: String)
    fun onSuccess()
    fun showWaitRequestNewCodeDialog(error: String)

    fun toggleLoading(enabled: Boolean)
}
