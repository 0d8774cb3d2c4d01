/*
 * Base for dialog fragments that supplies the API and data dependencies via Kodein, an optional
 * result callback, one untyped argument and the host as a StartActivity when it is one. Each
 * resume stops outside taps from cancelling the dialog and sets its width to 85% of the display.
 * Pausing dismisses it and destroy hides the keyboard. onError sends failures either to a message
 * on the activity's content view or to field errors on the dialog's own view.
 */
package com.lanrevex.copytrade.screens.base

import android.content.Context
import android.graphics.Point
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatDialogFragment
import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.data.network.api.ApiHelper
import com.lanrevex.copytrade.di.DataManager
import com.lanrevex.copytrade.screens.StartActivity
import com.lanrevex.copytrade.utils.showErrorForFields
import com.lanrevex.copytrade.utils.showSnapMessage
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

abstract class BaseDialog : AppCompatDialogFragment(), KodeinAware {

    override val kodein: Kodein by closestKodein(App.context)

    protected val baseApi: ApiHelper by instance()
    protected val dataManager: DataManager by instance()
    protected var dialogCallback: DialogCallback? = null
    /**
     * Cached on first read: if read before attachment, or when the host is another activity type,
     * it stays null.
     */
    protected val rootActivity by lazy { activity as? StartActivity }
    protected var argumentObject: Any? = null

    protected fun hideKeyBoard() {
        try {
            // With no dialog or context, the cast of null throws and the catch swallows it; focus
            // is still cleared afterwards.
            val inputManager =
                dialog?.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(
                dialog?.currentFocus?.windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
        } catch (e: Exception) {
        }
        dialog?.currentFocus?.clearFocus()

    }

    interface DialogCallback {
        fun dialogResult(results: Any? = null)
    }

    override fun onResume() {
        dialog?.setCanceledOnTouchOutside(false)

        val window = dialog?.window

        val size = Point()
        // If the window is null, size stays 0×0 and setLayout below is skipped too.
        window?.windowManager?.defaultDisplay?.getSize(size)
        Log.d("BaseDialog", "size: ${size.x} ${size.y}")
        // Example: a 1080-pixel-wide display gives 1080 × 0.85 = 918 pixels of width.
        window?.setLayout((size.x * 0.85).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
        dismiss()
    }

    protected fun onError(th: Throwable) {
        // Only a message exactly equal to "noInternet" takes this path; any other error goes to
        // the dialog's view and is skipped if that view is null.
        if (th.message == "noInternet") activity?.findViewById<View>(android.R.id.content)
            ?.showSnapMessage(this.resources.getString(R.string.internet_connection_problem))
        else view?.showErrorForFields(th)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy, so the keyboard is hidden on the way out.
        hideKeyBoard()
    }
}
