/*
 * Drives the screen where a user sets up copying a master: choosing a volume ratio, optional extra
 * funds and an optional bonus, then sending the subscription. The master and the
 * subscription-check answer come in as fragment arguments and are saved to and restored from the
 * instance state bundle. Every ratio change flows through setSubscriptionTypeToSummary, which sets
 * requiredAmount and pre-fills the extra-funds field. That field's change listener then calls
 * setupSubmitBtn to redraw the percentage and the totals. On confirm, the summary is checked, a
 * request map is built, the subscription is sent, and the user is taken to the new subscription's
 * performance screen.
 */
package com.lanrevex.copytrade.screens.master

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentManager

import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.customs.radiobutton.CustomRadioGroup
import com.lanrevex.copytrade.customs.radiobutton.OnCustomRadioButtonListener
import com.lanrevex.copytrade.customs.radiobutton.SubscribeRadioButton
import com.lanrevex.copytrade.model.CheckSubscribeAnswer
import com.lanrevex.copytrade.model.CommissionType
import com.lanrevex.copytrade.model.HistoryMyMaster
import com.lanrevex.copytrade.model.Master
import com.lanrevex.copytrade.model.MasterInterface
import com.lanrevex.copytrade.screens.StartActivity
import com.lanrevex.copytrade.screens.base.BaseFragment
import com.lanrevex.copytrade.screens.dialogs.SubscriptionTypeDialog
import com.lanrevex.copytrade.screens.perfomance.MyPerformanceDetailsFragment
import com.lanrevex.copytrade.screens.terms.TermAndConditions
import com.lanrevex.copytrade.utils.AnalyticsUtils
import com.lanrevex.copytrade.utils.AppConstant
import com.lanrevex.copytrade.utils.DecimalDigitsInputFilter
import com.lanrevex.copytrade.utils.Utils
import com.lanrevex.copytrade.utils.convertToObject
import com.lanrevex.copytrade.utils.onChange
import com.lanrevex.copytrade.utils.replaceOctaDomain

import java.io.Serializable
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

import org.json.JSONObject

class SubscribeMasterFragment : BaseFragment() {

    /**
     * Volume multiplier for the subscription. 1, 2 and 3 come from the basic options and any
     * integer comes from the custom field; 0 marks a custom entry that is empty or not a number,
     * and isSummaryValid rejects it.
     */
    private var ratio: Int = 1

    /**
     * Remembers which basic option was last picked, so that leaving custom mode can restore its
     * ratio.
     */
    private var currentBasicId: Int = R.id.crbEqual
    /**
     * Minimum investment times ratio, truncated to an Int; for example 150.75 × 2 = 301.5 becomes
     * 301. It is recomputed only in setSubscriptionTypeToSummary.
     */
    private var requiredAmount = 0

    /**
     * Casts the first fragment argument on each read, so reading it throws if the argument was
     * never set or has another type.
     */
    val master: MasterInterface
        get() = (argumentObject as MasterInterface)

    /**
     * Holds the limits and options that shape this screen: wallet balance, minimum investment,
     * trial flags, bonus, extra-funds ranges and analytics data.
     */
    val checkSubscribeAnswer: CheckSubscribeAnswer
        get() = (argumentObject2 as CheckSubscribeAnswer)

    /**
     * Sets up the toolbar before inflating, so the title and back button match this screen
     * whenever the view is created.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        toolbarBuilder.apply {
            updateToolbarTitle(getString(R.string.subscription_setup_title))
            enableToolbarButtonBack(true)
            enableShadowAppbar(true)
        }
        return inflater.inflate(R.layout.fragment_subscribe_master, container, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Both arguments are cast to Serializable here, so their runtime types must implement it
        // or saving state throws.
        outState.putSerializable("master", master as Serializable)
        outState.putSerializable("checkSubscribeAnswer", checkSubscribeAnswer as Serializable)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores from the bundle only when no argument was passed, so fresh arguments take
        // priority over saved ones.
        if (argumentObject == null) argumentObject = savedInstanceState?.getSerializable("master")
        if (argumentObject2 == null) argumentObject2 = savedInstanceState?.getSerializable("checkSubscribeAnswer")
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tapping empty space on the root layout closes the soft keyboard.
        requireView().findViewById<LinearLayout>(R.id.rootView).setOnClickListener {
            Utils.hideKeyBoard(rootActivity)
        }
        // Request body for the subscription. It is created once and reused across confirm clicks,
        // so every click must overwrite or remove keys left by an earlier click.
        val hashMap = HashMap<String, Any?>()
        hashMap["volumeRatio"] = 100
        requireView().findViewById<TextView>(R.id.tvSubscribeMasterNick).text = master.nickname

        Utils.loadCircleImage(
            requireView().findViewById<ImageView>(R.id.ivSubscribeMasterAva),
            master.avatarUrl, rootActivity, true
        )

        AnalyticsUtils.trackCommonEvent(
            "af_content_view",
            HashMap<String, String>().apply {
                put("af_content_type", "start_copying")
                put("af_content_id", master.nickname)
            }
        )

        // Analytics parameters for opening the screen; the source label depends on the concrete
        // master type, and other types get no source.
        val paramsAmplitude = JSONObject(
            mapOf(
                "master_id" to master.masterId,
                "master_risk" to master.riskScore
            )
        )

        when (master) {
            is Master -> paramsAmplitude.put("source", "Master Details")
            is HistoryMyMaster -> paramsAmplitude.put("source", "Subscription History")
        }

        AnalyticsUtils.trackAmplitudeEvent("Subscription Open", paramsAmplitude)

        requireView().findViewById<MaterialButton>(R.id.btnConfirm).setOnClickListener {
            Utils.hideKeyBoard(rootActivity)

            // On an invalid summary, the error is shown at the bottom, the view scrolls to it and
            // nothing is sent.
            if (!isSummaryValid()) {
                requireView().findViewById<TextView>(R.id.tvError).text =
                    getString(R.string.error_check_subscription_settings)
                requireView().findViewById<TextView>(R.id.tvError).visibility = View.VISIBLE
                requireView().findViewById<NestedScrollView>(R.id.nsvRoot)
                    .fullScroll(View.FOCUS_DOWN)
                requireView().findViewById<TextView>(R.id.tvError).requestFocus()
                return@setOnClickListener
            } else {
                requireView().findViewById<TextView>(R.id.tvError).visibility = View.GONE
            }

            // Parameters for the start event, merged with any analytics data the server supplied;
            // entries from that data win when a key repeats.
            val paramsAppsFlyer = JSONObject(
                mapOf(
                    "master_id" to master.masterId,
                    "master_risk" to master.riskScore,
                    "subscribe_type" to ratio.toString()
                ) + (checkSubscribeAnswer.analyticsData ?: emptyMap())
            )

            when (master) {
                is Master -> paramsAppsFlyer.put("source", "Master Details")
                is HistoryMyMaster -> paramsAppsFlyer.put("source", "Subscription History")
            }

            // The ratio is sent as a percentage, so ratio 3 becomes 300.
            hashMap["volumeRatio"] = 100 * ratio
            hashMap["masterAccountNumber"] = master.masterId

            // The extra amount counts only while the switch is on. Parsing drops the first
            // character (the '$'), and a comma becomes a decimal point, so "$150,5" becomes 150.5.
            // An empty field makes subSequence throw, and the catch turns that into null.
            val bonusSize = if (requireView().findViewById<SwitchCompat>(R.id.swExtraFundsInvestment).isChecked) {
                var bonus: Double? = null
                try {
                    // Skip the leading "$" before parsing the amount
                    bonus = requireView().findViewById<TextInputEditText>(R.id.etInvestAmount)
                        .text?.subSequence(1, requireView().findViewById<TextInputEditText>(R.id.etInvestAmount)
                            .text!!.length)?.toString()?.replace(",", ".")?.toDouble()
                } catch (e: Exception) {
                    bonus = null
                }
                hashMap["isExtraFunds"] = true
                hashMap["extraFunds"] = bonus

                paramsAppsFlyer.put("required_funds", requiredAmount)
                paramsAppsFlyer.put("is_extra_funds", 1)
                paramsAppsFlyer.put("extra_funds", bonus ?: "empty")
                // Extra funds as a whole percentage of the required amount, for example 50 over
                // 200 gives 25; a null bonus counts as 0.
                paramsAppsFlyer.put("extra_funds_percent", (((bonus ?: 0.0) / requiredAmount) * 100).toInt())
                bonus
            } else {
                hashMap["isExtraFunds"] = false
                hashMap["extraFunds"] = null

                paramsAppsFlyer.put("is_extra_funds", 0)
                paramsAppsFlyer.put("extra_funds", "empty")
                null
            }

            // Total money committed: for example a required 200 plus extra 50.0 gives 250.0.
            // Without extra funds it is the required amount alone.
            hashMap["partOfDeposit"] = requiredAmount + (bonusSize ?: 0.0)
            paramsAppsFlyer.put("subscribe_investments", hashMap["partOfDeposit"])
            paramsAppsFlyer.put("required_funds", requiredAmount)

            hashMap["depositPercentage"] = 100
            // Clears a bonus left in the shared map by an earlier click, so it is sent only when
            // the checkbox is ticked on this click.
            hashMap.remove("bonusSize")

            paramsAppsFlyer.put("is_bonus_added", 0)
            paramsAppsFlyer.put("bonus_size", null as Any?)

            paramsAppsFlyer.put("is_bonus_offered", 0)

            // A bonus is reported as offered whenever the server returned one, but added to the
            // request only if the agreement checkbox is checked.
            checkSubscribeAnswer.bonus?.let {
                paramsAppsFlyer.put("is_bonus_offered", 1)

                if (requireView().findViewById<CheckBox>(R.id.cbIAgree).isChecked) {
                    hashMap["bonusSize"] = it.size
                    paramsAppsFlyer.put("is_bonus_added", 1)
                    paramsAppsFlyer.put("bonus_size", it.size)
                }
            }

            hashMap["isTradeNotificationsEnabled"] = AppConstant.CT_DEFAULT_TRADE_NOTIFICATION_ENABLED

            // The preloader shows while the subscribe call and the follow-up master-list fetch
            // run. The list is fetched only after the subscription succeeds, so the new entry can
            // be found in it.
            baseApi.subscribeMaster(hashMap as HashMap<String, Any>)
                .doOnSubscribe { onVisiblePreloader(true) }
                .doOnTerminate { onVisiblePreloader(false) }
                .flatMap { baseApi.getMyMastersList() }
                .subscribe(
                    { masterList ->
                        for (myMaster in masterList) {
                            // Only the first entry with this master's id is used. If none matches,
                            // no navigation happens, but the analytics and wallet refresh below
                            // still run.
                            if (myMaster.masterId == master.masterId) {
                                // Both named back-stack entries are popped inclusively, so back
                                // from the performance screen skips this setup flow.
                                rootActivity.supportFragmentManager.let { fm ->
                                    fm.popBackStack("masterOptions", FragmentManager.POP_BACK_STACK_INCLUSIVE)
                                    fm.popBackStack("history", FragmentManager.POP_BACK_STACK_INCLUSIVE)
                                }
                                val f = MyPerformanceDetailsFragment()
                                f.addArguments(myMaster, masterList)
                                onAttachInnerFragment(f, "perfomance")
                                break
                            }
                        }
                        AnalyticsUtils.trackCommonEvent("started_copying", null)
                        AnalyticsUtils.trackAmplitudeEvent("Subscription Start", paramsAppsFlyer)

                        (rootActivity as? StartActivity)?.updateWallet()
                        // The offers list is refreshed in the background; its errors are ignored.
                        baseApi.getOffersList().subscribe(
                            { offers -> dataManager.avalibleOffers = offers },
                            {}
                        )
                    },
                    { e ->
                        var serverMessage = ""
                        // Builds one message from the server's field errors. A list value adds its
                        // first item, a string adds itself and any other value adds nothing; each
                        // item ends with a newline.
                        convertToObject(e)?.errors?.forEach {
                            serverMessage += if (it.value is ArrayList<*>) {
                                "${(it.value as? ArrayList<*>)?.get(0)}\n"
                            } else if (it.value is String) "${it.value}\n" else ""
                        }
                        AnalyticsUtils.trackCommonEvent("started_copying_error", null)
                        // Server messages are shown inline. Without them, the error goes to the
                        // shared onError handler. The view is looked up nullably because the
                        // fragment may have lost its view by the time the call fails.
                        if (serverMessage.isNotEmpty()) {
                            this@SubscribeMasterFragment.view?.findViewById<TextView>(R.id.tvError)?.apply {
                                text = serverMessage
                                visibility = View.VISIBLE
                            }
                            this@SubscribeMasterFragment.view?.findViewById<NestedScrollView>(R.id.nsvRoot)
                                ?.fullScroll(View.FOCUS_DOWN)
                            this@SubscribeMasterFragment.view?.findViewById<TextView>(R.id.tvError)?.requestFocus()
                        } else onError(e)
                    }
                )
        }

        // Limits what can be typed into the extra-amount field, through the project's
        // decimal-digits filter.
        requireView().findViewById<TextInputEditText>(R.id.etInvestAmount)
            .filters = arrayOf<InputFilter>(DecimalDigitsInputFilter(8, 2))

        // Each edit clears the field error and recomputes the summary before the '$' prefix is
        // handled.
        requireView().findViewById<TextInputEditText>(R.id.etInvestAmount).onChange { _, text ->
            requireView().findViewById<TextInputLayout>(R.id.tlInvestAmount).error = null
            setupSubmitBtn()

            if (text.isEmpty()) return@onChange

            // Adds the '$' prefix and puts the cursor after the typed text, so typing "5" becomes
            // "$5" with the cursor at the end. A lone "." is turned into "$." here, and "$." is
            // then cleared by the branch below.
            if (text.first() != '$') {
                requireView().findViewById<TextInputEditText>(R.id.etInvestAmount).apply {
                    setText("$$text")
                    setSelection(text.length + 1)
                }
            } else if (text == "." || text == "$.") {
                requireView().findViewById<TextInputEditText>(R.id.etInvestAmount).setText("")
            }
        }

        requireView().findViewById<TextInputEditText>(R.id.etVolumeRatio).onChange { _, text ->
            requireView().findViewById<TextInputLayout>(R.id.tlVolumeRatio).error = null

            // When the layout holds exactly two children, its second one is hidden on every edit.
            if (requireView().findViewById<TextInputLayout>(R.id.tlVolumeRatio).childCount == 2) {
                requireView().findViewById<TextInputLayout>(R.id.tlVolumeRatio)
                    .getChildAt(1).visibility = View.GONE
            }

            // Keeps a leading '×' on any non-empty ratio text, so "5" becomes "×5".
            if (text.isNotEmpty() && text.first() != '×') {
                requireView().findViewById<TextInputEditText>(R.id.etVolumeRatio).apply {
                    setText("×$text")
                    setSelection(length())
                }
            }

            // Custom entry recomputes the ratio from this field, then updates the required-amount
            // label under it.
            setSubscriptionTypeToSummary()
            setRequiredForCustomRatio()
        }

        // The commission line is always visible. Per-lot shows "$X/lot commission" and revshare
        // shows "X% commission"; any other type leaves the text as the layout set it.
        requireView().findViewById<LinearLayout>(R.id.llMasterCommission).visibility = View.VISIBLE
        when (master.commissionType) {
            CommissionType.PERLOT.commissionType ->
                requireView().findViewById<TextView>(R.id.tvCommissionVal)
                    .text = "$${master.commissionFixedPerLot}/${getString(R.string.lot)} ${getString(R.string.commission).lowercase(Locale.getDefault())}"
            CommissionType.REVSHARE.commissionType ->
                requireView().findViewById<TextView>(R.id.tvCommissionVal)
                    .text = "${master.commissionRevshare}% ${getString(R.string.commission).lowercase(Locale.getDefault())}"
        }

        // The listener is set through CustomRadioGroup itself rather than a found instance. Each
        // basic option stores its id and ratio, recomputes the summary in basic mode and clears
        // any shown error.
        CustomRadioGroup.setOnClickListener(object : OnCustomRadioButtonListener {
            override fun onClick(view: View) {
                when (view.id) {
                    R.id.crbDouble -> {
                        currentBasicId = R.id.crbDouble
                        ratio = 2
                    }
                    R.id.crbEqual -> {
                        currentBasicId = R.id.crbEqual
                        ratio = 1
                    }
                    R.id.crbTriple -> {
                        currentBasicId = R.id.crbTriple
                        ratio = 3
                    }
                }
                setSubscriptionTypeToSummary(false)
                requireView().findViewById<TextView>(R.id.tvError).text = ""
                requireView().findViewById<TextView>(R.id.tvError).visibility = View.GONE
            }
        })
        // Shows the wallet balance to two decimals, formatted in the default locale.
        requireView().findViewById<TextView>(R.id.tvUnderAmount).text =
            String.format("%.2f USD", checkSubscribeAnswer.wallet.balance.toFloat())

        // With trials enabled, the screen shows either the trial-available note or the trial-used
        // note; with trials disabled, it hides both.
        if (checkSubscribeAnswer.master.isTrialPeriodEnabled) {
            if (checkSubscribeAnswer.isTrialPeriodUsed) {
                requireView().findViewById<TextView>(R.id.tvTrialFinished).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.tvTrial).visibility = View.VISIBLE
            }
        } else {
            requireView().findViewById<TextView>(R.id.tvTrial).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvTrialFinished).visibility = View.GONE
        }

        // The bonus block, its terms link and the agreement text appear only when the server
        // offered a bonus.
        if (checkSubscribeAnswer.bonus != null) {

            requireView().findViewById<TextView>(R.id.tvTextCheckBox).setOnClickListener {
                onAttachInnerFragment(
                    TermAndConditions().apply {
                        addArguments(String.format(AppConstant.TERMS_URL, AppConstant.WEBVIEW_URL))
                    },
                    "terms_condition"
                )
            }
            val result = String.format(
                getString(R.string.start_copying_bonus_i_agree).replaceOctaDomain(),
                checkSubscribeAnswer.bonus?.size
            )
            // Html.fromHtml with a mode flag exists from API 24; older devices use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                requireView().findViewById<TextView>(R.id.tvTextCheckBox).text =
                    Html.fromHtml(result, Html.FROM_HTML_MODE_LEGACY)
            } else {
                requireView().findViewById<TextView>(R.id.tvTextCheckBox).text = Html.fromHtml(result)
            }

            requireView().findViewById<TextView>(R.id.tvBonusTitle).text =
                String.format(
                    getString(R.string.boost_your_investment),
                    checkSubscribeAnswer.bonus?.size
                )
            requireView().findViewById<LinearLayout>(R.id.bonusLL).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.bonusLL).visibility =
                View.GONE
        }

        // Each basic option shows its required amount as the minimum investment times 1, 2 or 3,
        // and its volume multiplier.
        view.findViewById<SubscribeRadioButton>(R.id.crbEqual).valueTV?.text =
            String.format(getString(R.string.required), checkSubscribeAnswer.minInvestmentEqual)
        view.findViewById<SubscribeRadioButton>(R.id.crbDouble).valueTV?.text =
            String.format(getString(R.string.required), checkSubscribeAnswer.minInvestmentEqual * 2)
        view.findViewById<SubscribeRadioButton>(R.id.crbTriple).valueTV?.text =
            String.format(getString(R.string.required), checkSubscribeAnswer.minInvestmentEqual * 3)

        view.findViewById<SubscribeRadioButton>(R.id.crbEqual).ruleTV?.text =
            String.format(getString(R.string.x_trade_volume), 1)
        view.findViewById<SubscribeRadioButton>(R.id.crbDouble).ruleTV?.text =
            String.format(getString(R.string.x_trade_volume), 2)
        view.findViewById<SubscribeRadioButton>(R.id.crbTriple).ruleTV?.text =
            String.format(getString(R.string.x_trade_volume), 3)

        // Turning extra funds on reveals the amount block, scrolls to it and focuses the input;
        // turning it off hides the keyboard and the block.
        requireView().findViewById<SwitchCompat>(R.id.swExtraFundsInvestment)
            .setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    view.findViewById<LinearLayout>(R.id.llExtraFundsInvest).visibility =
                        View.VISIBLE
                    requireView().findViewById<NestedScrollView>(R.id.nsvRoot)
                        .fullScroll(View.FOCUS_DOWN)
                    view.findViewById<TextInputEditText>(R.id.etInvestAmount).requestFocus()
                } else {
                    Utils.hideKeyBoard(rootActivity)
                    view.findViewById<LinearLayout>(R.id.llExtraFundsInvest).visibility =
                        View.GONE
                }
            }

        // The tag holds the mode the next click switches to. "custom" means basic options are
        // showing, so a click opens the ratio field and hides the radio group; any other tag
        // switches back. The summary is then recomputed in custom mode only when the tag is no
        // longer "custom".
        requireView().findViewById<TextView>(R.id.crbCustomMode).setOnClickListener {
            if (requireView().findViewById<TextView>(R.id.crbCustomMode).tag == "custom") {
                view.findViewById<LinearLayout>(R.id.llVolumeRatio).visibility = View.VISIBLE
                view.findViewById<CustomRadioGroup>(R.id.crbType).visibility = View.INVISIBLE
                view.findViewById<TextView>(R.id.crbCustomMode).text =
                    getString(R.string.back_to_basic)
                requireView().findViewById<TextView>(R.id.crbCustomMode).tag = "default"
            } else {
                Utils.hideKeyBoard(rootActivity)

                view.findViewById<LinearLayout>(R.id.llVolumeRatio).visibility =
                    View.INVISIBLE
                view.findViewById<CustomRadioGroup>(R.id.crbType).visibility =
                    View.VISIBLE
                view.findViewById<TextView>(R.id.crbCustomMode).text =
                    getString(R.string.custom_volume)
                requireView().findViewById<TextView>(R.id.crbCustomMode).tag =
                    "custom"
            }
            setSubscriptionTypeToSummary(requireView().findViewById<TextView>(R.id.crbCustomMode).tag != "custom")
        }

        requireView().findViewById<ImageButton>(R.id.ibTypeHelp).setOnClickListener {
            SubscriptionTypeDialog().show(requireFragmentManager(), null)
        }

        // A separate click listener refreshes the totals when extra funds are toggled on or off.
        requireView().findViewById<SwitchCompat>(R.id.swExtraFundsInvestment).setOnClickListener {
            setupSubmitBtn()
        }

        // Leaving the ratio field while the ratio is 0 sets a single-space error, which marks the
        // field with no visible message text.
        requireView().findViewById<TextInputEditText>(R.id.etVolumeRatio)
            .setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus && ratio == 0) {
                    requireView().findViewById<TextInputLayout>(R.id.tlVolumeRatio).error =
                        " "
                    if (requireView().findViewById<TextInputLayout>(R.id.tlVolumeRatio).childCount == 2) {
                        requireView().findViewById<TextInputLayout>(R.id.tlVolumeRatio)
                            .getChildAt(1).visibility = View.GONE
                    }
                }
            }

        // The custom field starts at ×4. The Equal click after it runs last, so the basic option's
        // ratio of 1 is the one in effect when the screen opens.
        initDefaultCustomVolumeRatio()

        view.findViewById<View>(R.id.crbEqual).performClick()
    }

    /**
     * Shows the required investment for the typed ratio, in red when the text gives 0. For
     * example, "×4" with a minimum of 100 shows 400, and empty or non-numeric text shows 0.
     */
    private fun setRequiredForCustomRatio() {
        val amount = requireView().findViewById<TextInputEditText>(R.id.etVolumeRatio)
            .text?.toString()?.replace("×", "") ?: ""

        val intAmount = amount.toIntOrNull() ?: 0

        requireView().findViewById<TextView>(R.id.tvSubscribeRequired).text =
            String.format(
                getString(R.string.volume_ratio_required_invest),
                intAmount * checkSubscribeAnswer.minInvestmentEqual
            )

        if (intAmount == 0) {
            requireView().findViewById<TextView>(R.id.tvSubscribeRequired).setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.red
                )
            )
        } else {
            requireView().findViewById<TextView>(R.id.tvSubscribeRequired).setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.black_default
                )
            )
        }
    }

    private fun initDefaultCustomVolumeRatio() {
        requireView().findViewById<TextInputEditText>(R.id.etVolumeRatio).apply {
            setText("×4")
            setSelection(length())
        }
        setRequiredForCustomRatio()
    }

    /**
     * The summary is valid only with a non-zero ratio and none of the four summary fields showing
     * the not-available text. setSubscriptionTypeToSummary sets all four that way when the ratio
     * is 0.
     */
    private fun isSummaryValid() = ratio != 0 &&
            requireView().findViewById<TextView>(R.id.tvSubscriptionTotal).text != getString(R.string.not_available) &&
            requireView().findViewById<TextView>(R.id.tvSubscriptionExtraFunds).text != getString(R.string.not_available) &&
            requireView().findViewById<TextView>(R.id.tvSubscriptionType).text != getString(R.string.not_available) &&
            requireView().findViewById<TextView>(R.id.tvSubscriptionRequired).text != getString(R.string.not_available)

    /**
     * Recomputes the extra-funds percentage, its colour and the totals from the current extra
     * amount and requiredAmount, then clears any error. Any exception in the calculation skips the
     * remaining label updates, but the error is still cleared.
     */
    private fun setupSubmitBtn() {
        try {
            val extra = requireView().findViewById<TextInputEditText>(R.id.etInvestAmount)
                .text?.toString()?.replace("$", "")?.toFloatOrNull() ?: 0f

            // Defaults to the last range's colour for amounts that reach no range's threshold.
            requireView().findViewById<TextView>(R.id.tvPercentOfRequired)
                .setTextColor(Color.parseColor(checkSubscribeAnswer.getextraFundsRange().last().color))

            // Use the color of the first range the extra amount falls below
            for (item in checkSubscribeAnswer.getextraFundsRange()) {
                // Threshold is requiredAmount times the range percent over 100. With required 200
                // and ranges at 10 and 50, an extra of 15 is under 20 and gets the first colour,
                // while 60 passes both thresholds and keeps the last colour.
                if (extra < (requiredAmount * item.percent / 100)) {
                    requireView().findViewById<TextView>(R.id.tvPercentOfRequired)
                        .setTextColor(Color.parseColor(item.color))
                    break
                }
            }

            // Extra as a whole percentage of required: 50 over 200 shows 25.
            requireView().findViewById<TextView>(R.id.tvPercentOfRequired).text =
                String.format(
                    getString(R.string.required_invest),
                    ((100 * extra) / requiredAmount).toInt()
                )

            // A zero ratio forces 0% and the first range's colour. Otherwise, the totals include
            // the extra amount only while the switch is on.
            if (ratio == 0) {
                requireView().findViewById<TextView>(R.id.tvPercentOfRequired).text =
                    String.format(
                        getString(R.string.required_invest),
                        0
                    )
                requireView().findViewById<TextView>(R.id.tvPercentOfRequired).setTextColor(
                    Color.parseColor(
                        checkSubscribeAnswer.getextraFundsRange().first().color
                    )
                )
            } else if (requireView().findViewById<SwitchCompat>(R.id.swExtraFundsInvestment).isChecked) {
                requireView().findViewById<TextView>(R.id.tvSubscriptionExtraFunds).text =
                    String.format(
                        "$%.2f",
                        extra
                    )
                requireView().findViewById<TextView>(R.id.tvSubscriptionTotal).text =
                    String.format(
                        "$%.2f",
                        extra + requiredAmount
                    )
            } else {
                requireView().findViewById<TextView>(R.id.tvSubscriptionExtraFunds).text =
                    String.format(
                        "$%.2f",
                        0.0
                    )
                requireView().findViewById<TextView>(R.id.tvSubscriptionTotal).text =
                    String.format(
                        "$%.2f",
                        requiredAmount.toDouble() + 0.0
                    )
            }
        } catch (e: Exception) {
        }

        requireView().findViewById<TextView>(R.id.tvError).text = ""
        requireView().findViewById<TextView>(R.id.tvError).visibility = View.GONE
    }

    /**
     * Pre-fills the extra amount with requiredAmount times the server's extra-funds percent over
     * 100, formatted with a '.' separator, up to two decimals, rounded up. For example, 33.301
     * becomes "$33.31". Setting the text fires the amount listener, which refreshes the totals.
     */
    private fun setSupportInvestment() {
        val symbols = DecimalFormatSymbols(Locale.US)
        symbols.decimalSeparator = '.'
        val decimalFormat = DecimalFormat("#.##", symbols)
        decimalFormat.roundingMode = RoundingMode.CEILING
        val bonus = decimalFormat.format((requiredAmount * checkSubscribeAnswer.getextraFundsPercent()) / 100)
        val res = bonus.toDouble()
        requireView().findViewById<TextInputEditText>(R.id.etInvestAmount).apply {
            setText("$$res")
            setSelection(length())
        }
    }

    /**
     * Takes the ratio from the custom field when in custom mode, or else from the remembered basic
     * option. It then updates requiredAmount, the pre-filled extra amount and the summary labels,
     * in that order.
     */
    private fun setSubscriptionTypeToSummary(isCustomModeActive: Boolean = true) {
        if (isCustomModeActive) {
            ratio = requireView().findViewById<TextInputEditText>(R.id.etVolumeRatio)
                .text?.toString()?.replace("×", "")?.toIntOrNull() ?: 0
        } else {
            when (currentBasicId) {
                R.id.crbDouble -> ratio = 2
                R.id.crbEqual -> ratio = 1
                R.id.crbTriple -> ratio = 3
            }
        }

        // requiredAmount must be updated before setSupportInvestment, because the pre-fill and the
        // totals it triggers both read it.
        requiredAmount =
            (checkSubscribeAnswer.minInvestmentEqual * ratio).toInt()
        setSupportInvestment()

        requireView().findViewById<TextView>(R.id.tvSubscriptionRequired).text =
            String.format("$%.2f", requiredAmount.toFloat())

        // This runs after the pre-fill, so for a zero ratio the not-available text overwrites
        // whatever totals setupSubmitBtn just wrote. Ratios 1 to 3 use named labels, and higher
        // ones show as "×4", "×5" and so on.
        when (ratio) {
            0 -> {
                requireView().findViewById<TextView>(R.id.tvSubscriptionType).text =
                    getString(R.string.not_available)
                requireView().findViewById<TextView>(R.id.tvSubscriptionRequired).text =
                    getString(R.string.not_available)
                requireView().findViewById<TextView>(R.id.tvSubscriptionExtraFunds).text =
                    getString(R.string.not_available)
                requireView().findViewById<TextView>(R.id.tvSubscriptionTotal).text =
                    getString(R.string.not_available)
            }
            1 -> requireView().findViewById<TextView>(R.id.tvSubscriptionType).text =
                getString(R.string.equal_1)
            2 -> requireView().findViewById<TextView>(R.id.tvSubscriptionType).text =
                getString(R.string.double_2)
            3 -> requireView().findViewById<TextView>(R.id.tvSubscriptionType).text =
                getString(R.string.triple_3)
            else -> requireView().findViewById<TextView>(R.id.tvSubscriptionType).text =
                String.format("×%d", ratio)
        }
    }
}
