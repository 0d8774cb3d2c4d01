/*
 * Supplies the sign-in logic. init signs out a stored profile whose isCopytradingAvailable is
 * false and prefills a saved user name. login sends the credentials to authUser and shows the
 * preloader while the request runs. It stores the login afterwards and reports the result to the
 * view.
 */
package com.lanrevex.copytrade.screens.authentication.login

import com.lanrevex.copytrade.data.pref.Pref
import com.lanrevex.copytrade.model.AuthAnswer
import com.lanrevex.copytrade.screens.base.BasePresenter
import com.lanrevex.copytrade.screens.base.BaseView

class SignInPresenter : BasePresenter<SignInPresenter.SignInView>() {





    override fun init() {

        dataManager.userProfile?.let {
            // A null isCopytradingAvailable does not trigger logout; only an explicit false does.
            if (it.isCopytradingAvailable == false) {
                super.logout()
                logout()
            }
        }

        if (Pref.userName.isNotEmpty()) {
            view?.onFillLogin(Pref.userName)

        }

    }

    fun login(login: String, pass: String) {
        baseApi.authUser(HashMap(hashMapOf("email" to login, "password" to pass)))
                .doOnSubscribe { view?.onVisiblePreloader(true) }
                .doOnTerminate {
                    view?.onVisiblePreloader(false)
                    // doOnTerminate runs on both success and error, so the typed login is saved
                    // under "username" even when authentication fails.
                    Pref.save("username", login)
                }
                .subscribe({

                    // Marks the answer as a form login, unlike social logins, which carry the
                    // provider name.
                    it.typeAuth = "form"
                    view?.onSuccess(it)
                    Pref.hasAccount = true

                }, {

                    view?.onError(it)


                })


    }


    interface SignInView : BaseView {


        fun onFillLogin(login: String)

        fun onSuccess(success: AuthAnswer)

    }


}
