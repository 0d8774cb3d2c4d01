/*
 * Shows the promotion bonus rules screen. It sets the host toolbar title and hides the toolbar
 * buttons and shadow, then fills one text view with HTML from a string resource so its links can
 * be tapped.
 */
package com.lanrevex.copytrade.screens.internaltransfer

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.screens.base.BaseFragment
import com.lanrevex.copytrade.utils.replaceOctaDomain

class BonusRulesFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_bonus_rules, container, false)
        // If there is no toolbar builder, these three toolbar steps are skipped.
        toolbarBuilder?.updateToolbarTitle(getString(R.string.i_have_promotion_rules))
        toolbarBuilder?.enableButtonsToolbar(null)
        toolbarBuilder?.enableShadowAppbar(false)

        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // LinkMovementMethod makes the anchor spans from Html.fromHtml respond to taps. Without
        // it, the links show but do nothing.
        view.findViewById<TextView>(R.id.tvbRulesLine20).movementMethod =
            LinkMovementMethod.getInstance()
        // From API 24 the fromHtml overload that takes a mode is used, with legacy mode. Older
        // versions use the one-argument form. Both get the string after replaceOctaDomain.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            view.findViewById<TextView>(R.id.tvbRulesLine20).text =
                Html.fromHtml(
                    getString(R.string.bonus_rules_line24).replaceOctaDomain(),
                    Html.FROM_HTML_MODE_LEGACY
                )
        } else {
            @Suppress("DEPRECATION")
            view.findViewById<TextView>(R.id.tvbRulesLine20).text =
                Html.fromHtml(getString(R.string.bonus_rules_line24).replaceOctaDomain())
        }
    }

    companion object {
        fun newInstance() =
            BonusRulesFragment()
    }
}
