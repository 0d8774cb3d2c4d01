/*
 * Drives the device-validation screen: on init it loads the account's name and email, then lets
 * the user ask for a new code and submit the code they received. Each action calls baseApi and
 * reports to the attached view, which may be absent, so every callback goes through view?. The
 * loaded info is kept so the resend confirmation can show the email.
 */
package com.lanrevex.copytrade.screens.authentication.devicevalidate

import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.DeviceValidateInfoAnswer
import com.lanrevex.copytrade.model.ServerError
import com.lanrevex.copytrade.screens.base.BasePresenter
import com.lanrevex.copytrade.utils.convertToObject

class DeviceValidatePresenter : BasePresenter<DeviceValidateView>() {

    /**
     * Stays null until getDeviceConfirmToken succeeds; onResendValidationCode reads it for the
     * email, so a resend before loading shows no confirmation message.
     */
    private var personalInfo: DeviceValidateInfoAnswer? = null


    override fun init() {
        getDeviceConfirmToken()
    }

    fun getDeviceConfirmToken() {
        baseApi.getDeviceValidateInfo()
            .doOnSubscribe { view?.onVisiblePreloader(true) }
            .subscribe(
                {
                    personalInfo = it
                    view?.onPersonalInfoLoaded(it.firstName, it.email)
                },
                {
                    view?.onError(it)
                    // A failure to load the info both reports the error and logs the user out.
                    view?.onLogout()
                }
            )
    }

    fun onResendValidationCode() {
        baseApi.resendValidateDeviceCode()
            .subscribe(
                {
                    val email = personalInfo?.email
                    if (personalInfo != null && email != null)
                        view?.showSnapMessage(R.string.device_validate_new_code_sent, email)
                },
                { error ->
                    val errorsArray = error?.convertToObject<ServerError>()?.errors
                    // A server error with a "resend" entry shows its first message in the wait
                    // dialog; any other error goes to onError.
                    val errorArr = errorsArray?.get("resend") as? ArrayList<String>
                    val errorMassage = errorArr?.get(0).toString()
                    if (errorsArray?.containsKey("resend") == true) {
                        view?.showWaitRequestNewCodeDialog(errorMassage)
                    } else
                        view?.onError(error)
                }
            )
    }

    fun onSubmit(code: String) {
        // An empty code is rejected locally with a field error and no network call.
        if (code.isEmpty()) {
            view?.showCodeFieldError(R.string.device_validate_error_empty_code)
            return
        }

        baseApi.validateDevice(code)
            .doOnSubscribe { view?.toggleLoading(true) }
            .doOnTerminate { view?.toggleLoading(false) }
            .subscribe(
                { view?.onSuccess() },
                { view?.onError(it) }
            )
    }
}
