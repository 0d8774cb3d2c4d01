/*
 * Lets the user enter a device validation code. Both the submit button and the keyboard submit
 * action hand the text to the presenter, which reports back through the DeviceValidateView
 * callbacks implemented here. Most of these callbacks return early unless the fragment is resumed,
 * so results that arrive once the screen is inactive are dropped. The wait dialog is the
 * exception: if it arrives while the fragment is not resumed, it is stored and shown on the next
 * onResume. Confirming the resend-code dialog reaches dialogResult, which asks the presenter for a
 * new code, and onSuccess passes control to StartActivity.
 */
package com.lanrevex.copytrade.screens.authentication.devicevalidate

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.screens.StartActivity
import com.lanrevex.copytrade.screens.base.BaseDialog
import com.lanrevex.copytrade.screens.base.BaseFragment
import com.lanrevex.copytrade.screens.dialogs.DeviceValidateResendCodeDialog
import com.lanrevex.copytrade.screens.dialogs.DeviceValidateResendWaitDialog
import com.lanrevex.copytrade.utils.AnalyticsUtils
import com.lanrevex.copytrade.utils.Utils
import com.lanrevex.copytrade.utils.onChange
import com.lanrevex.copytrade.utils.onSubmit
import com.lanrevex.copytrade.utils.showSnapMessage
import com.lanrevex.copytrade.utils.startChat

class DeviceValidateFragment : BaseFragment(), DeviceValidateView, BaseDialog.DialogCallback {

    /**
     * Holds a wait dialog that arrived while the fragment was not resumed. onResume shows it once
     * and then clears it.
     */
    private var dialog: DeviceValidateResendWaitDialog? = null

    /**
     * Created on first use in onViewCreated, where this fragment attaches itself as the
     * presenter's view.
     */
    private val presenter: DeviceValidatePresenter by lazy { DeviceValidatePresenter() }

    /**
     * While this is true, onDestroy also removes the toolbar buttons and shadow that onResume set
     * up.
     */
    private var isRealDestroy = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_device_validate, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.onAttachPresenter(this)
        AnalyticsUtils.trackCommonEvent("af_content_view", hashMapOf("af_content_type" to "device_validate"))
        // This button and the keyboard submit action both send the raw field text, and no checks
        // on the code happen in this class.
        requireView().findViewById<MaterialButton>(R.id.btnSubmit).setOnClickListener {
            Utils.hideKeyBoard(requireActivity())
            presenter.onSubmit(requireView().findViewById<TextInputEditText>(R.id.etDeviceValidate)?.text.toString())
        }

        requireView().findViewById<MaterialButton>(R.id.btnRequestNewCode).setOnClickListener {
            DeviceValidateResendCodeDialog.newInstance(this).show(childFragmentManager, "DeviceValidateResendCodeDialog")
        }

        requireView().findViewById<LinearLayout>(R.id.rootView).setOnClickListener {
            Utils.hideKeyBoard(rootActivity)
        }

        // Hides the left icon of the settings toolbar if the activity has one.
        val headerView = rootActivity.findViewById<Toolbar>(R.id.toolbarSettings)
        headerView?.findViewById<ImageView>(R.id.ivToolbarLeft)?.apply {
            visibility = View.GONE
        }

        val etCode = requireView().findViewById<TextInputEditText>(R.id.etDeviceValidate)
        etCode.onSubmit {
            presenter.onSubmit(etCode.text.toString())
        }
        // Any edit to the code clears an error already shown under the field.
        etCode.onChange { _, _ ->
            hideAllErrors()
        }
        // Focusing the field and opening the keyboard are best-effort. If the context is null, the
        // cast throws and the exception is caught.
        try {
            etCode.requestFocus()
            (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).apply {
                showSoftInput(etCode, InputMethodManager.SHOW_IMPLICIT)
            }
        } catch (e: Exception) {
            //no need crash
        }
    }

    override fun onResume() {
        super.onResume()
        toolbarBuilder.apply {
            updateToolbarTitle(getString(R.string.device_validation))
            enableShadowAppbar(false)
            enableToolbarButtonBack(true)
            enableButtonsToolbar(R.id.action_write_to_us) {
                rootActivity.startChat(dataManager.userProfile)
            }
        }
        (if(rootActivity.findViewById<Toolbar>(R.id.toolbar) == null) rootActivity.findViewById(R.id.toolbarSettings) else rootActivity.findViewById<Toolbar>(R.id.toolbar))?.apply {
            setNavigationOnClickListener {
                rootActivity.onLogout()
            }
        }
        // Shows a deferred wait dialog and then drops the reference, so later resumes do not show
        // it again.
        dialog?.apply {
            show(this@DeviceValidateFragment.childFragmentManager, "DeviceValidateResendWaitDialog")
            this@DeviceValidateFragment.dialog = null
        }
    }

    override fun dialogResult(results: Any?) {
        // Any result from the resend dialog triggers a resend, and the value passed in is not
        // checked.
        presenter.onResendValidationCode()
    }

    override fun onPersonalInfoLoaded(name: String, email: String) {
        if (!isResumed) return
        requireView().findViewById<LinearLayout>(R.id.rootView).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvHeader).text = getString(R.string.device_validate_title, name)
        requireView().findViewById<TextView>(R.id.tvSubmitCode).text = getString(R.string.device_validate_info_text)
        requireView().findViewById<TextView>(R.id.tvUserEmail).text = email
        onVisiblePreloader(false)
    }

    override fun showCodeFieldError(code: Int, vararg formatArgs: String) {
        if (!isResumed) return
        requireView().findViewById<TextInputLayout>(R.id.tlDeviceValidate).error = getString(code, *formatArgs)
    }

    override fun showSnapMessage(code: Int, vararg formatArgs: String) {
        view?.showSnapMessage(getString(code, *formatArgs))
    }

    /**
     * The dialog is shown right away only while resumed. Otherwise it is kept in the field until
     * onResume shows it.
     */
    override fun showWaitRequestNewCodeDialog(error: String) {
        val dialog = DeviceValidateResendWaitDialog.newInstance(error)
        if (isResumed) {
            dialog.show(childFragmentManager, "DeviceValidateResendWaitDialog")
        } else {
            this.dialog = dialog
        }
    }

    override fun toggleLoading(enabled: Boolean) {
        if (!isResumed) return
        // Both buttons stay disabled while loading, so a second submit or resend cannot start
        // during a request.
        requireView().findViewById<MaterialButton>(R.id.btnRequestNewCode).isEnabled = !enabled
        requireView().findViewById<MaterialButton>(R.id.btnSubmit).isEnabled = !enabled
        onVisiblePreloader(enabled)
    }

    override fun onSuccess() {
        // Only a StartActivity host is told to continue. Any other host just has its preloader
        // hidden.
        onVisiblePreloader(false)
        (rootActivity as? StartActivity)?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        onVisiblePreloader(false)
        Utils.hideKeyBoard(requireActivity())
        // Clears the toolbar action buttons and shadow so they do not carry over to the next
        // screen.
        if (isRealDestroy) {
            toolbarBuilder.apply {
                enableButtonsToolbar(null)
                enableShadowAppbar(false)
            }
        }
    }

    private fun hideAllErrors() {
        if (!isResumed) return
        val error = requireView().findViewById<TextInputLayout>(R.id.tlDeviceValidate).error
        // Touches the layout only when a non-empty error is shown, and clears it by setting an
        // empty string.
        if (error != null && error.isNotEmpty()) {
            requireView().findViewById<TextInputLayout>(R.id.tlDeviceValidate).error = ""
        }
    }

}
