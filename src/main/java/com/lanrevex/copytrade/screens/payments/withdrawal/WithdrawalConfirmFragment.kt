/*
 * Shows a confirmation screen for a withdrawal described by a WithdrawalFullContainer taken from
 * the fragment's argument object, then submits it. onViewCreated fills in the amount, the amount
 * converted to the payout currency, an estimated date three days ahead and the method name, then
 * adds one label–value row per matching request entry through addStandardField. setLayout switches
 * the notices and the button text depending on whether the payment code is "incs4". Tapping
 * confirm sends fullContainer.request through baseApi.doWithdraw with a preloader shown, then
 * either goes to the wallet or shows an error dialog.
 */
package com.lanrevex.copytrade.screens.payments.withdrawal

import android.content.res.Resources
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.FieldOption
import com.lanrevex.copytrade.model.FieldType
import com.lanrevex.copytrade.screens.dialogs.DialogButton
import com.lanrevex.copytrade.screens.payments.BasePaymentFragment
import com.lanrevex.copytrade.utils.AnalyticsUtils
import com.lanrevex.copytrade.utils.AppConstant
import com.lanrevex.copytrade.utils.Utils
import com.lanrevex.copytrade.utils.openTelegramBot
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.roundToLong

class WithdrawalConfirmFragment : BasePaymentFragment() {

    /**
     * Cast lazily on first use, which happens in onViewCreated, so argumentObject must already
     * hold a WithdrawalFullContainer by then or the cast throws.
     */
    private val fullContainer: WithdrawalFullContainer by lazy { argumentObject as WithdrawalFullContainer }

    /**
     * Re-read on every call; setLayout and the success handler both depend on it.
     */
    private fun isIndiaCash() = fullContainer.paymentsAnswer.code == "incs4"

    companion object {
        /**
         * Request keys listed here never get a dynamic row; amount and currency are shown in their
         * own views above.
         */
        val IGNORE_FIELDS = arrayListOf("amount", "pincode", "paysystemCode", "currency")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.fragment_confirm_withdrawal, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsUtils.trackCommonEvent(
            "af_content_view", hashMapOf<String, Any>().apply {
                put("af_content_type", "withdrawal")
                put("af_content_id", "withdrawal_request_" + fullContainer.paymentsAnswer.slug)
            }
        )

        // The "%.2f" format needs a floating-point amount and uses the default locale, so 12.5
        // with account currency USD shows as "12.50 USD".
        requireView().findViewById<TextView>(R.id.tvAmount).text =
            "${String.format("%.2f ", fullContainer.request["amount"])}${fullContainer.fields.accountCurrency}"

        // Only currencies whose name equals the requested currency are used; with no match the
        // converted-amount view keeps its layout text, and with several matches the last one wins.
        fullContainer.fields.currencies
            .filter { it.name == fullContainer.request["currency"] }.forEach {
                // The amount must parse as a double, since it is unwrapped with !! below.
                val amount = fullContainer.request["amount"].toString().toDoubleOrNull()
                // A missing rate counts as 0.0, so the converted amount then shows as zero.
                val affinity = it.rate ?: 0.0
                // Rounding sketch: amount 100, rate 0.9123456, roundFactor 10000 gives 912345.6,
                // rounded to 912346, divided back to 91.2346 and printed with 4 decimals; with
                // roundFactor 100 it gives 9123 and "91.23". Any factor other than 10000 prints 2
                // decimals.
                val roundFactor = it.roundFactor
                // amount converted to the payout currency, rounded to roundFactor
                requireView().findViewById<TextView>(R.id.tvAmountInCurrency).text = StringBuilder()
                    .append("~ ").append(String.format("%.${if (roundFactor == 10000) "4f" else "2f"}", (amount!! * affinity * roundFactor).roundToLong() / roundFactor.toDouble())).append(" ")
                    .append(fullContainer.request["currency"]).toString()
            }

        val calendar: Calendar = Calendar.getInstance()
        // The estimate is always today plus three days; the English locale keeps the yyyy-MM-dd
        // digits in ASCII.
        calendar.add(Calendar.DAY_OF_YEAR, 3)
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        requireView().findViewById<TextView>(R.id.tvEstimateDate).text = dateFormat.format(calendar.time)
        requireView().findViewById<TextView>(R.id.tvPayMethod).text = fullContainer.paymentsAnswer.name

        setLayout()

        // Rows follow the request map's iteration order; each entry is matched against every
        // settings field by name, so a key with no field adds nothing and duplicate field names
        // add duplicate rows.
        fullContainer.request.forEach { (key, value) ->
            if (!IGNORE_FIELDS.contains(key)) {
                fullContainer.fields.settings.forEach { field ->
                    if (field.name == key) {
                        when (field.type) {
                            FieldType.SELECT.type -> {
                                // SELECT fields need a VALUES map in options; the submitted value
                                // is looked up by its string form, and a missing key shows the
                                // text "null".
                                val mapValues = field.options?.get(FieldOption.VALUES.option)
                                        as Map<String, String>
                                addStandardField(
                                    name = field.label,
                                    value = mapValues[value.toString()].toString(),
                                    container = requireView().findViewById(R.id.llDynamicFields)
                                )
                            }
                            else -> {
                                addStandardField(
                                    name = field.label,
                                    value = value.toString(),
                                    container = requireView().findViewById(R.id.llDynamicFields)
                                )
                            }
                        }
                    }
                }
            }
        }

        requireView().findViewById<MaterialButton>(R.id.btnWithdrawalConfirm).setOnClickListener {
            // The preloader appears when the call is subscribed and hides when it ends, whether it
            // succeeds or fails.
            baseApi.doWithdraw(fullContainer.request)
                .doOnSubscribe { onVisiblePreloader(true) }
                .doOnTerminate { onVisiblePreloader(false) }
                .subscribe({
                    AnalyticsUtils.trackCommonEvent("withdrawal_request", hashMapOf<String, Any>().apply {
                        // The response text is parsed as JSON; optInt reports 0 when requestId is
                        // absent or not numeric.
                        put("withdrawal_request_id", JSONObject(it.string()).optInt("requestId"))
                    })
                    // The global success flag is set before the rate-us prompt and the move to the
                    // wallet tab.
                    AppConstant.payment_success = true
                    Utils.showRateUs(fragmentManager, "withdraw")
                    onNavigateAction(R.id.menu_wallet)
                    // For the "incs4" method the bot opens after navigating away; if the fragment
                    // has no context by then, nothing opens.
                    if (isIndiaCash()) {
                        context?.openTelegramBot()
                    }
                }, {
                    AnalyticsUtils.trackCommonEvent("withdrawal_request_error", null)
                    // The single button only closes the dialog; the request is not resent, so the
                    // user must tap confirm again.
                    onErrorDialog(
                        title = context?.getString(R.string.withdraw_failed_title).toString(),
                        body = context?.getString(R.string.withdraw_failed_body).toString(),
                        listButton = listOf(
                            DialogButton(
                                buttonText = rootActivity.getString(R.string.dialog_button_try),
                                click = { },
                                textColor = ContextCompat.getColor(App.context, R.color.green_default)
                            )
                        )
                    )
                })
        }
    }

    /**
     * Exactly one of the two notice containers is visible, and the button text matches the one
     * shown.
     */
    fun setLayout(){
        requireView().findViewById<LinearLayout>(R.id.notification_container).visibility = if (!isIndiaCash())
            View.VISIBLE
        else View.GONE
        requireView().findViewById<LinearLayout>(R.id.india_cash_notification_container).visibility = if (!isIndiaCash())
            View.GONE
        else View.VISIBLE

        requireView().findViewById<MaterialButton>(R.id.btnWithdrawalConfirm).text = if (!isIndiaCash())
            getString(R.string.confirm)
        else getString(R.string.india_cash_tg_btn_confirm)
    }

    override fun onResume() {
        super.onResume()
        // Run on every resume so the shared toolbar shows this screen's title with no buttons or
        // shadow.
        toolbarBuilder.updateToolbarTitle(getString(R.string.withdrawal))
        toolbarBuilder.enableButtonsToolbar(null)
        toolbarBuilder.enableShadowAppbar(false)
    }

    /**
     * Builds one horizontal row: gray label, dashed filler, black value, appended to the end of
     * container. Sizes in dp are converted with the system density, so the 16dp bottom margin
     * becomes 32px at density 2.0.
     */
    private fun addStandardField(name: String?, value: String?, container: ViewGroup) {
        //general container
        val linearLayout = LinearLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                bottomMargin =
                    (16 * Resources.getSystem().displayMetrics.density).toInt()
            }
            orientation = LinearLayout.HORIZONTAL
        }
        //name field
        val titleDynamicView = TextView(
            ContextThemeWrapper(
                container.context,
                R.style.textRegular14Gray
            )
        ).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            text = name
        }
        //value field
        val valueDynamicView = TextView(
            ContextThemeWrapper(
                container.context,
                R.style.textRegular14Black
            )
        ).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            text = value
        }
        // dashed line between the name and the value
        val line = FrameLayout(container.context).apply {
            // Zero width with weight 1 makes the dashed line take all space left between label and
            // value, with 8dp gaps on each side, aligned to the bottom of the row.
            layoutParams = LinearLayout.LayoutParams(
                (0 * Resources.getSystem().displayMetrics.density).toInt(),
                LinearLayout.LayoutParams.MATCH_PARENT,
                1f
            ).apply {
                marginStart = (8 * Resources.getSystem().displayMetrics.density).toInt()
                marginEnd = (8 * Resources.getSystem().displayMetrics.density).toInt()
                gravity = Gravity.BOTTOM
            }

            background = ContextCompat.getDrawable(this.context, R.drawable.background_line_dash_effect)
        }

        linearLayout.addView(titleDynamicView)
        linearLayout.addView(line)
        linearLayout.addView(valueDynamicView)
        container.addView(linearLayout)
    }
}
