/*
 * Shows a full-height bottom sheet inviting the user to join, with a close button and a sign-up
 * button. onCreateView inflates the layout, wires both buttons and returns the inflated view. The
 * sign-up button hands a fixed web address to whatever app handles ACTION_VIEW and then dismisses
 * the sheet.
 */
package com.lanrevex.copytrade.screens.authentication.login

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton

import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.screens.base.BaseActivity
import com.lanrevex.copytrade.screens.dialogs.BottomFullSheetDialogFragment

class JoinUsBottomDialogFragment : BottomFullSheetDialogFragment() {

    companion object {

        fun newInstance(activity: BaseActivity): JoinUsBottomDialogFragment {
            val frag = JoinUsBottomDialogFragment()
            frag.act = activity
            return frag
        }
    }

    var act: BaseActivity? = null
    private var myView: View? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreate(savedInstanceState)
        myView = inflater.inflate(R.layout.dialog_join_us, container, true)
        myView?.apply {
            // The null-safe lookup leaves the close button without a listener, rather than
            // failing, if the layout has no closeBtn.
            findViewById<ImageButton>(R.id.closeBtn)?.let {
                it.setOnClickListener {
                    dismiss()
                }
            }
        }
        myView?.apply {
            findViewById<FrameLayout>(R.id.btnSignUp)?.let {
                it.setOnClickListener {
                    val browserIntent = Intent(Intent.ACTION_VIEW)
                    browserIntent.data = Uri.parse(
                        "https://my.broker.example/signin/?accountType=copy-trade-copier"
                    )
                    startActivity(browserIntent)
                    // Dismissing right after startActivity closes the sheet, so it is no longer
                    // showing when the user comes back from the browser.
                    dismiss()
                }
            }
        }

        return myView
    }
}
