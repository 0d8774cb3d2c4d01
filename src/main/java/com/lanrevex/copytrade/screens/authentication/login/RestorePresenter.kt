/*
 * Sends the restore request through baseApi and passes its outcome to the attached RestoreView.
 */
package com.lanrevex.copytrade.screens.authentication.login

import com.lanrevex.copytrade.screens.base.BasePresenter

class RestorePresenter : BasePresenter<RestorePresenter.RestoreView>() {

    override fun init() {

    }

    fun submit(code: String, newPassword: String) {

        baseApi
            .restorePasswordProfile(code, newPassword)
            .subscribe({
                // The safe call drops the result if no view is attached.
                view?.onSuccess()
            }, {
                view?.onError(it)
            })
    }

    interface RestoreView {
        fun onSuccess()
        fun onError(throwable: Throwable)
    }
}
