/*
 * Lets the user reduce the money invested in a followed master: it shows the master, takes a
 * dollar amount, previews the resulting balance and sends the request. It reads two arguments set
 * before it is shown: argumentObject as a CheckReduceInvestmentAnswer holding balance, equity,
 * bonus, commission and the reducible limit, and argumentObject2 as the MyMaster. The amount field
 * keeps a "$ " prefix, and its change handler drives the confirm button state and the preview.
 * Confirming strips the prefix, calls reduceInvestment, logs analytics, reloads the masters list
 * and replaces this screen with that master's performance details.
 */
package com.lanrevex.copytrade.screens.master

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.CheckReduceInvestmentAnswer
import com.lanrevex.copytrade.model.MyMaster
import com.lanrevex.copytrade.screens.StartActivity
import com.lanrevex.copytrade.screens.base.BaseFragment
import com.lanrevex.copytrade.screens.perfomance.MyPerformanceDetailsFragment
import com.lanrevex.copytrade.utils.AnalyticsUtils
import com.lanrevex.copytrade.utils.Utils
import com.lanrevex.copytrade.utils.onChange
import com.lanrevex.copytrade.utils.setTextWithSelection
import com.lanrevex.copytrade.utils.textOrEmpty
import org.json.JSONObject

class ReduceInvestmentFragment: BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The toolbar is set up before the layout is inflated, so the title and back button are in
        // place when the view appears.
        toolbarBuilder.apply {
            updateToolbarTitle(getString(R.string.reduce_invesment))
            enableToolbarButtonBack(true)
            enableShadowAppbar(false)
        }
        return inflater.inflate(R.layout.fragment_reduce_investment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without the reduce-check answer there is nothing to compute, so the user is sent to the
        // copier area instead.
        if (argumentObject == null) {
            rootActivity.onNavigateAction(R.id.menu_copier_area)
            return
        }
        requireView().findViewById<LinearLayout>(R.id.rootView).setOnClickListener {
            Utils.hideKeyBoard(rootActivity)
        }

        val master = argumentObject2

        if (argumentObject != null && master is MyMaster) {

            requireView().findViewById<TextView>(R.id.tvSubscribeMasterNick).text = master.nickname
            Utils.loadCircleImage(
                requireView().findViewById<ImageView>(R.id.ivSubscribeMasterAva),
                master.avatarUrl, rootActivity, true
            )
        }


        // The cast is unchecked here, unlike the guarded block above, so argumentObject2 is
        // expected to be a MyMaster.
        val minSubscribeParams = hashMapOf<String, Any>(
            "af_content_type" to "reduce_investment",
            "af_content_id" to (argumentObject2 as MyMaster).nickname
        )
        AnalyticsUtils.trackCommonEvent("af_content_view", HashMap(minSubscribeParams))

        requireView().findViewById<MaterialButton>(R.id.btnConfirm).setOnClickListener {
            // Blocks double taps while a request is pending; doOnTerminate makes it clickable
            // again.
            requireView().findViewById<MaterialButton>(R.id.btnConfirm).isClickable = false
            // Drops the first character (the "$") and parses the rest; only an empty remainder
            // maps to 0.
            val sum = if (requireView().findViewById<EditText>(R.id.etInvestAmount).text?.subSequence(
                    1, requireView().findViewById<EditText>(R.id.etInvestAmount).text?.length ?: 0
                ).toString().isEmpty()
            ) {
                0.00f
            } else {
                requireView().findViewById<EditText>(R.id.etInvestAmount).text?.subSequence(
                    1,
                    requireView().findViewById<EditText>(R.id.etInvestAmount).text?.length ?: 0
                )
                    .toString().toFloat()
            }
            val masterId = (argumentObject2 as MyMaster).masterId
            baseApi.reduceInvestment(masterId, sum)
                .doOnSubscribe { onVisiblePreloader(true) }
                .doOnTerminate {
                    onVisiblePreloader(false)
                    view?.findViewById<MaterialButton>(R.id.btnConfirm)?.isClickable = true
                }
                .flatMap {
                    val master = argumentObject2 as MyMaster
                    val data = hashMapOf(
                        "master_id" to master.masterId,
                        "master_risk" to master.riskScore,
                        "subscribe_type" to if (master.volumeRatio == 0) "proportional" else ((argumentObject2 as MyMaster).volumeRatio ?: 0).div(
                            100
                        ).toString(),
                        "amount" to sum,
                        "balance_after" to (argumentObject as CheckReduceInvestmentAnswer).balance.minus(
                            sum
                        ),
                        "balance_before" to (argumentObject as CheckReduceInvestmentAnswer).balance,
                        "is_full_amount" to (sum == (argumentObject as CheckReduceInvestmentAnswer).availableToReduce),
                    )
                    AnalyticsUtils.trackAmplitudeEvent(
                        "reduce_investment",
                        JSONObject(data.toMap())
                    )
                    baseApi.getMyMastersList()
                }.subscribe({
                    val requestData = hashMapOf<String, Any>(
                        "master_account" to masterId,
                        "amount" to sum
                    )
                    AnalyticsUtils.trackCommonEvent("reduce_investment", requestData)

                    // Only the first master with the same id is opened; popping this screen first
                    // keeps it out of the back stack, and isAdded guards against a detached
                    // fragment.
                    for (master in it) {
                        if (master.masterId == masterId && isAdded) {
                            requireFragmentManager().popBackStack()

                            onAttachInnerFragment(MyPerformanceDetailsFragment().apply {
                                addArguments(master, it)
                            })
                            break
                        }
                    }
                    (rootActivity as? StartActivity)?.updateWallet()
                }, {
                    onError(it)
                })
        }


        val answer = argumentObject as CheckReduceInvestmentAnswer
        val availableToReduce = answer.availableToReduce
        val balance = answer.balance
        val bonusAmount = answer.bonusAmount
        val commission = answer.commission
        val equity = answer.equity

        requireView().findViewById<EditText>(R.id.etInvestAmount).setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                // Gaining focus on an empty field inserts the prefix so typing starts after "$ ".
                if (requireView().findViewById<TextInputEditText>(R.id.etInvestAmount).textOrEmpty().isBlank()) {
                    requireView().findViewById<EditText>(R.id.etInvestAmount)
                        .setTextWithSelection("\$ ")
                }
            } else {
                // With dots removed, anything other than digits fails the match, so a bare "$ " is
                // cleared when focus leaves, while "$ 12.5" becomes "125" and is kept.
                if (!getEnteredAmount().replace(".", "").matches(Regex("^\\d+(\\.\\d+)?$"))) {
                    requireView().findViewById<EditText>(R.id.etInvestAmount).setText("")
                }
            }
        }

        requireView().findViewById<EditText>(R.id.etInvestAmount).onChange { _, changedText ->

            requireView().findViewById<EditText>(R.id.etInvestAmount).error = null
            val text = changedText.toString()
            requireView().findViewById<TextInputLayout>(R.id.tlInvestAmount).error = null
            // Keep the "$ " prefix in front of the entered amount
            if (!text.contains("\$")) {
                requireView().findViewById<EditText>(R.id.etInvestAmount)
                    .setTextWithSelection("\$ " + getEnteredAmount())
                return@onChange
            }

            if (text.startsWith("\$")) {
                // Anything that cannot be parsed counts as 0.
                val d = text.replace("\$", "").toDoubleOrNull() ?: .0
                // True when the amount is zero, which dims and disables the confirm button.
                val btnEnabled = d == .0

                if (btnEnabled) {
                    requireView().findViewById<MaterialButton>(R.id.btnConfirm).alpha = 0.3f
                    requireView().findViewById<MaterialButton>(R.id.btnConfirm).isClickable = false

                } else {
                    requireView().findViewById<MaterialButton>(R.id.btnConfirm).alpha = 1f
                    requireView().findViewById<MaterialButton>(R.id.btnConfirm).isClickable = true
                }

                // The preview never goes below zero: balance 100, commission 2 and amount 30 give
                // 68, while an amount of 120 gives 0.
                val newBalance = (balance - commission - d).run {
                    if (this.toDouble() < .0) .0 else this
                }

                requireView().findViewById<TextView>(R.id.tvReduceNewBalance).text =
                    getString(R.string.reduce_new_balance).format(newBalance)

                if (bonusAmount > .0f) {
                    // The bonus notice shows when what remains after commission, the amount and
                    // the bonus is below the bonus: equity 500, commission 0, bonus 100 and amount
                    // 350 leave 50, which is under 100.
                    if (
                            (equity - commission - d - bonusAmount) < bonusAmount
                    ) {
                        requireView().findViewById<LinearLayout>(R.id.llbonusCont).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.llbonusCont).visibility = View.GONE
                    }
                } else {
                    requireView().findViewById<LinearLayout>(R.id.llbonusCont).visibility = View.GONE
                }

            } else {
                // Text with a "$" that is not first is treated as malformed: the button is
                // disabled and the prefix is moved back to the front.
                requireView().findViewById<MaterialButton>(R.id.btnConfirm).alpha = 0.3f
                requireView().findViewById<MaterialButton>(R.id.btnConfirm).isClickable = false
                requireView().findViewById<EditText>(R.id.etInvestAmount)
                    .setTextWithSelection("\$ " + getEnteredAmount())
            }
        }
        // Set after the handlers are attached, so the field starts with the prefix once both
        // handlers are in place.
        requireView().findViewById<EditText>(R.id.etInvestAmount).setText("\$ ")

        requireView().findViewById<TextInputLayout>(R.id.tlInvestAmount).helperText =
            getString(R.string.reduce_invesment_underline).format(availableToReduce)


        // The commission line is shown only for a positive commission.
        if (commission > .0f) {
            requireView().findViewById<TextView>(R.id.tvReduceComm).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvReduceComm).text =
                getString(R.string.reduce_invesment_commission).format(commission)
        } else {
            requireView().findViewById<TextView>(R.id.tvReduceComm).visibility = View.GONE
        }
    }

    /**
     * Keeps only digits and dots, so "$ 1,250.5" becomes "1250.5" and "$ " becomes empty.
     */
    private fun getEnteredAmount() = requireView().findViewById<TextInputEditText>(R.id.etInvestAmount)
        .textOrEmpty()
        .replace(Regex("[^\\d.]"), "").trim()
}
