/*
 * Shows the outcome of a deposit as a bottom sheet. Its colors, text and sections depend on a
 * DepositStatus and on which optional amounts, code and message are passed in. Once the view is
 * inflated, onViewCreated fills it in three passes: the header from the status alone, the body
 * from the nullable arguments, and the footer from the vararg DialogButton list. Each pass looks
 * views up through requireView, so none of them may run before onViewCreated. Each button tap
 * dismisses the sheet and then runs that button's action.
 */
package com.lanrevex.copytrade.screens.dialogs

import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.screens.base.BaseBottomSheepDialog
import com.lanrevex.copytrade.utils.convertToCamelBalance
import com.lanrevex.copytrade.utils.getTintedDrawableResColor
import java.util.Locale

/**
 * Every constructor argument except status is optional; a null amount, code or message leaves its
 * section hidden or its text empty.
 */
class DepositResultDialog(
    private val status: DepositStatus,
    private var bodyTitle: String? = null,
    private var bodyText: String? = null,
    private val amountSent: Double? = null,
    private val currency: String? = null,
    private val amountAdded: Double? = null,
    private val currencyAdded: String? = null,
    private val secretCode: String? = null,
    private val isFixedRate: Boolean = false,
    private vararg val listOfButton: DialogButton
) : BaseBottomSheepDialog() {


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.dialog_deposit_result, container, false)
    }

    /**
     * setStyle only takes effect if it is called before the dialog is created, which is why it
     * sits in onCreate and not in a later callback.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogThemeTransparent)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // These three passes do not depend on each other, but all of them read the inflated view,
        // so they run here rather than in onCreateView.
        initHeader()
        initContent()
        initButtons()
    }

    /**
     * Picks the background, title and icon from the status. Only SUCCESS tints its icon white.
     * UNKNOWN reuses the PENDING gray background, title and clock icon, so the two look the same
     * on screen.
     */
    private fun initHeader() {

        when(status){

            DepositStatus.SUCCESS -> {
                requireView().findViewById<LinearLayout>(R.id.container).background = ContextCompat.getDrawable(requireContext(), R.drawable.background_bottom_dialog_green)
                requireView().findViewById<TextView>(R.id.title).text = getString(R.string.dialog_deposit_result_success_title)
                requireView().findViewById<ImageView>(R.id.statusIcon).setImageDrawable(
                    requireContext().getTintedDrawableResColor(R.drawable.ic_check_round_hollow, R.color.white))
            }

            DepositStatus.PENDING -> {
                requireView().findViewById<LinearLayout>(R.id.container).background = ContextCompat.getDrawable(requireContext(), R.drawable.background_bottom_dialog_gray)
                requireView().findViewById<TextView>(R.id.title).text = getString(R.string.dialog_deposit_result_pending_title)
                requireView().findViewById<ImageView>(R.id.statusIcon).setImageDrawable(
                    ContextCompat.getDrawable(requireContext(), R.drawable.ic_clock))
            }

            DepositStatus.FAIL -> {
                requireView().findViewById<LinearLayout>(R.id.container).background = ContextCompat.getDrawable(requireContext(), R.drawable.background_bottom_dialog_red)
                requireView().findViewById<TextView>(R.id.title).text = getString(R.string.dialog_deposit_result_fail_title)
                requireView().findViewById<ImageView>(R.id.statusIcon).setImageDrawable(
                    ContextCompat.getDrawable(requireContext(), R.drawable.ic_alert_triangle))
            }

            DepositStatus.UNKNOWN -> {
                requireView().findViewById<LinearLayout>(R.id.container).background = ContextCompat.getDrawable(requireContext(), R.drawable.background_bottom_dialog_gray)
                requireView().findViewById<TextView>(R.id.title).text = getString(R.string.dialog_deposit_result_pending_title)
                requireView().findViewById<ImageView>(R.id.statusIcon).setImageDrawable(
                    ContextCompat.getDrawable(requireContext(), R.drawable.ic_clock))
            }

        }
    }

    private fun initContent() {
        // The sent amount is formatted with currency and the added amount with currencyAdded. The
        // added row is only considered when a sent amount exists, so amountAdded on its own shows
        // nothing.
        amountSent?.let { sum ->
            requireView().findViewById<TextView>(R.id.sumSentView).text = convertToCamelBalance(sum, currency).toString()
            requireView().findViewById<LinearLayout>(R.id.sumContainer).visibility = View.VISIBLE

            amountAdded?.let {
                requireView().findViewById<TextView>(R.id.sumAddedView).text = convertToCamelBalance(it, currencyAdded).toString()
                requireView().findViewById<LinearLayout>(R.id.sumAddedContainer).visibility = View.VISIBLE
            }

        }

        // The secret code row does not depend on the amounts and appears for any status when a
        // code is given.
        secretCode?.let { code ->
            requireView().findViewById<TextView>(R.id.secretCodeView).text = code
            requireView().findViewById<LinearLayout>(R.id.secretCodeContainer).visibility = View.VISIBLE
        }

        // This block runs after the amount block on purpose. For non-success statuses it hides
        // sumAddedContainer again even if it was just made visible. Example: FAIL with amountSent
        // 10.0 and amountAdded 9.5 shows the sent row and the message, but not the added row.
        if (status == DepositStatus.SUCCESS){
            requireView().findViewById<TextView>(R.id.sumSentView).setTextColor(ContextCompat.getColor(requireContext(), R.color.gray_dark))
            requireView().findViewById<LinearLayout>(R.id.messageContainer).visibility = View.GONE

            // A successful deposit with no sent amount hides the whole body, leaving only the
            // header and the buttons.
            if (amountSent == null) {
                requireView().findViewById<LinearLayout>(R.id.bodyContainer).visibility = View.GONE
            }
        }else{
            requireView().findViewById<LinearLayout>(R.id.sumAddedContainer).visibility = View.GONE

            requireView().findViewById<TextView>(R.id.messageTitleView).text = bodyTitle
            requireView().findViewById<TextView>(R.id.messageDescriptionView).text = bodyText
            requireView().findViewById<LinearLayout>(R.id.messageContainer).visibility = View.VISIBLE
        }
    }

    /**
     * Builds the button column by hand: one separator on top, then each button, with a separator
     * between neighbours. Example: buttons A, B and C give separator, A, separator, B, separator,
     * C. With no buttons only the top separator is added, and last() is never reached.
     */
    private fun initButtons() {
        requireView().findViewById<LinearLayout>(R.id.buttonsContainerLayout).orientation = LinearLayout.VERTICAL

        val paramsBtn = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            requireContext().resources.getDimension(R.dimen.height_button_dialog).toInt())


        addSeparator()

        for (button in listOfButton) {

            val outValue = TypedValue()
            context?.theme?.resolveAttribute(R.attr.selectableItemBackground, outValue, true)

            val btnView = FrameLayout(requireContext())
            btnView.setOnClickListener {
                dismiss()
                button.click.invoke()
            }
            btnView.layoutParams = paramsBtn

            val btnTextView = TextView(context)
            btnTextView.gravity = Gravity.CENTER
            // Labels are upper-cased with the device default locale, and textSize 14f is read as
            // sp.
            btnTextView.text = button.buttonText.uppercase(Locale.getDefault())
            // textColor is nullable in DialogButton but force-unwrapped here, so callers must not
            // pass null. The default Color.BLACK meets this.
            btnTextView.setTextColor(button.textColor!!)
            btnTextView.textSize = 14f
            btnTextView.typeface = ResourcesCompat.getFont(btnTextView.context, R.font.roboto_medium)
            btnTextView.letterSpacing = 0.04f

            btnView.addView(btnTextView)
            requireView().findViewById<LinearLayout>(R.id.buttonsContainerLayout).addView(btnView)

            // DialogButton does not override equals, so this compares by reference to find the
            // final button and skip the trailing separator.
            if (listOfButton.last() != button) {
                addSeparator()
            }
        }

    }

    /**
     * Adds a full-width strip in line_separator color at 80% opacity. Its height is the
     * height_separator dimension in pixels, truncated to Int.
     */
    private fun addSeparator(){
        val btnView = FrameLayout(requireContext())
        btnView.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            requireContext().resources.getDimension(R.dimen.height_separator).toInt()
        )
        btnView.setBackgroundColor(ContextCompat.getColor(btnView.context, R.color.line_separator))
        btnView.alpha = 0.8f
        requireView().findViewById<LinearLayout>(R.id.buttonsContainerLayout).addView(btnView)
    }

}
