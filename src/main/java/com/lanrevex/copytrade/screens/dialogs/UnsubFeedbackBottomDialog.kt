/*
 * Collects optional feedback after a user stops copying a master: a 1 to 5 star rating, one reason
 * picked from the supplied options, and free text. newInstance packs the unsubscribe result, the
 * master and the options into arguments. onViewCreated reads them to fill the summary texts and to
 * build one radio button per option. Star taps, reason changes and text edits each update the
 * state and call setUpApplyBtn, which enables the send button once any input exists. Sending
 * reports one analytics event to two trackers, and the dialog closes either way.
 */
package com.lanrevex.copytrade.screens.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.FeedbackOption
import com.lanrevex.copytrade.model.MyMaster
import com.lanrevex.copytrade.model.Unsubscribe
import com.lanrevex.copytrade.utils.AnalyticsUtils
import com.lanrevex.copytrade.utils.LocalizationUtils
import com.lanrevex.copytrade.utils.onChange
import org.json.JSONObject

class UnsubFeedbackBottomDialog : BottomFullSheetDialogFragment() {
    private var myView: View? = null
    /**
     * The chosen rating, from 1 to 5; 0 means no star is picked.
     */
    private var selectedStar = 0
    /**
     * Tag of the checked reason radio button; it stays empty until one is chosen.
     */
    private var selectedReason = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        super.onCreate(savedInstanceState)
        myView = inflater.inflate(R.layout.dialog_unsub_feedback, container, true)

        return myView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each star frame passes its own position, so tapping the third one marks stars 1 to 3.
        view.findViewById<FrameLayout>(R.id.star1).setOnClickListener {
            starSelected(1)
        }
        view.findViewById<FrameLayout>(R.id.star2).setOnClickListener {
            starSelected(2)
        }
        view.findViewById<FrameLayout>(R.id.star3).setOnClickListener {
            starSelected(3)
        }
        view.findViewById<FrameLayout>(R.id.star4).setOnClickListener {
            starSelected(4)
        }
        view.findViewById<FrameLayout>(R.id.star5).setOnClickListener {
            starSelected(5)
        }

        val master = arguments?.getSerializable(masterFieldName) as MyMaster?
        val unsubscribe = arguments?.getSerializable(unsubscribeFieldName) as? Unsubscribe

        // Missing unsubscribe data puts an empty amount in the title rather than failing.
        view.findViewById<TextView>(R.id.tvTitle).text =
            String.format(getString(R.string.return_to_you_wallet), unsubscribe?.amount ?: "")

        // Profit is formatted as a float; without data it shows 0.
        view.findViewById<TextView>(R.id.tvProfit).text = String.format(
            getString(R.string.your_profit_with_master),
            unsubscribe?.profit?.toFloat() ?: 0f
        )
        view.findViewById<TextView>(R.id.tvNickName).text =
            String.format(getString(R.string.you_stop_copying), master?.nickname ?: "")
        view.findViewById<TextView>(R.id.tvPleaseRate).text =
            String.format(getString(R.string.please_rate), master?.nickname ?: "")

        view.findViewById<MaterialButton>(R.id.btnSendFeedback).setOnClickListener {
            // Analytics are sent only when at least one of rating, free text or reason was given;
            // an untouched dialog just closes.
            if (selectedStar > 0 || view.findViewById<TextInputEditText>(R.id.etFeedback).text.toString().length > 0 || selectedReason.isNotEmpty()) {
                // A volume ratio of 0 is reported as proportional. Any other ratio is divided by
                // 100 in integer math, so 200 gives "2" and 150 gives "1". A null master also
                // falls into this branch and yields "0".
                val subsType = if (master?.volumeRatio == 0)
                    "proportional"
                else ((master?.volumeRatio ?: 0) / 100).toString()
                // Strips the dollar sign, so "$150" is sent as "150".
                val investments = unsubscribe?.amount?.replace("$", "")
                val profit = unsubscribe?.profit?.toFloat()

                val params = hashMapOf(
                    "master_id" to master?.masterId,
                    "master_risk" to master?.riskScore,
                    "subscribe_type" to subsType,
                    "return_investments" to investments,
                    "copier_id" to master?.accountId,
                    "profit" to profit,
                    "stars" to selectedStar,
                    "feedback_var" to selectedReason,
                    "feedback" to view.findViewById<TextInputEditText>(R.id.etFeedback).text.toString()

                )

                // The same event name and values are reported to both trackers.
                AnalyticsUtils.trackAmplitudeEvent("subscribe_end_send_feedback", JSONObject(params.toMap()))
                AnalyticsUtils.trackCommonEvent("subscribe_end_send_feedback", params as Map<String, Any>)
            }
            // Closes after sending, and also when nothing was entered.
            dismiss()
        }

        view.findViewById<ImageView>(R.id.closeButton).setOnClickListener {
            dismiss()
        }

        // Null options produce no reason buttons.
        val options = arguments?.getParcelableArrayList<FeedbackOption>(optionFieldName)
        view.findViewById<RadioGroup>(R.id.rgReason)?.apply {
            layoutDirection = if (!LocalizationUtils.isRTL()) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
        }
        for (option in options ?: arrayListOf()) {
            // Inflated without a parent and then added to the group below; the layout params set
            // afterwards make it fill the row width.
            val radio = layoutInflater.inflate(R.layout.custom_radio_button_with_style, null)
            (radio as AppCompatRadioButton).apply {
                text = option.translation
                // The tag carries the option code, which the check listener reads back as the
                // selected reason; the visible text is the translation.
                tag = option.option
                view.findViewById<RadioGroup>(R.id.rgReason)?.addView(this)
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
        }

        // Records the checked option's code and re-evaluates the send button.
        view.findViewById<RadioGroup>(R.id.rgReason)?.setOnCheckedChangeListener { group, checkedId ->
            selectedReason = group.findViewById<AppCompatRadioButton>(checkedId).tag.toString()
            // Picking the OTHER option moves focus to the text field for typing a reason.
            if (group.findViewById<AppCompatRadioButton>(checkedId).tag.toString() == "OTHER") {
                view.findViewById<TextInputEditText>(R.id.etFeedback).requestFocus()
            }
            setUpApplyBtn()
        }

        view.findViewById<TextInputEditText>(R.id.etFeedback).onChange { _, _ ->
            setUpApplyBtn()
        }

        // Paints all five stars from the current rating, inactive at the start. It also sets the
        // initial send button state, which is disabled while nothing is entered.
        starSelected(selectedStar)
    }

    /**
     * Enables the send button when a reason, a rating or non-empty text is present, and disables
     * it only when all three are empty. Safe calls make it do nothing if the view is gone.
     */
    private fun setUpApplyBtn() {
        if (
            selectedReason.isEmpty() && selectedStar <= 0 &&
            (view?.findViewById<TextInputEditText>(R.id.etFeedback)?.text?.length
                ?: 0) <= 0
        ) {
            view?.findViewById<MaterialButton>(R.id.btnSendFeedback)?.isClickable = false
            view?.findViewById<MaterialButton>(R.id.btnSendFeedback)?.isEnabled = false
        } else {
            view?.findViewById<MaterialButton>(R.id.btnSendFeedback)?.isClickable = true
            view?.findViewById<MaterialButton>(R.id.btnSendFeedback)?.isEnabled = true
        }
    }

    /**
     * Stores the rating and repaints the stars, found by tags "1" to "5" inside the star
     * container. For selected 3, stars 1 to 3 get the active icon and stars 4 and 5 the inactive
     * one. It needs the view to exist, since requireView throws otherwise.
     */
    private fun starSelected(selected: Int) {
        selectedStar = selected
        for (i in 1..5) {
            if (i <= selected) {
                requireView().findViewById<LinearLayout>(R.id.llStarContainer)
                    .findViewWithTag<ImageView>(i.toString())
                    .setImageDrawable(
                        ContextCompat.getDrawable(App.context, R.drawable.ic_star_active)
                    )
            } else {
                requireView().findViewById<LinearLayout>(R.id.llStarContainer)
                    .findViewWithTag<ImageView>(i.toString())
                    .setImageDrawable(ContextCompat.getDrawable(App.context, R.drawable.ic_star_noactive))
            }
        }

        setUpApplyBtn()
    }

    companion object {
        /**
         * Argument keys shared by newInstance and onViewCreated; any of the three values may be
         * null.
         */
        private const val unsubscribeFieldName = "unsubscribeFieldName"
        private const val masterFieldName = "masterFieldName"
        private const val optionFieldName = "optionFieldName"

        /**
         * The view reads all its data from arguments, so this is where the unsubscribe result,
         * master and options must be passed in.
         */
        fun newInstance(
            unsubscribe: Unsubscribe?,
            master: MyMaster?,
            options: ArrayList<FeedbackOption>?
        ) =
            UnsubFeedbackBottomDialog().apply {
                arguments = Bundle().apply {
                    putSerializable(unsubscribeFieldName, unsubscribe)
                    putSerializable(masterFieldName, master)
                    putParcelableArrayList(optionFieldName, options)
                }
            }
    }
}
