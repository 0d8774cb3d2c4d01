/*
 * Lets the user change the copy ratio of an existing subscription to a master and confirm it with
 * the server. It reads two arguments: argumentObject as a CheckEditInvestmentAnswer for the
 * subscription balance, and argumentObject2 as a MyMaster for the master's id, nickname, avatar
 * and current ratio. The ratio field is shared state: the text change handler rewrites it on every
 * edit, and the confirm click sends it. A confirmed edit is logged to analytics, followed by a
 * reload of the master list, and then the screen is replaced by the master's performance details
 * with a success dialog shown.
 */
package com.lanrevex.copytrade.screens.master

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.CheckEditInvestmentAnswer
import com.lanrevex.copytrade.model.MyMaster
import com.lanrevex.copytrade.model.ServerError
import com.lanrevex.copytrade.screens.base.BaseFragment
import com.lanrevex.copytrade.screens.base.BaseView
import com.lanrevex.copytrade.screens.dialogs.EditSubscriptionSuccessBottomDialog
import com.lanrevex.copytrade.screens.dialogs.SubscriptionTypeDialog
import com.lanrevex.copytrade.screens.perfomance.MyPerformanceDetailsFragment
import com.lanrevex.copytrade.utils.AnalyticsUtils
import com.lanrevex.copytrade.utils.Utils
import com.lanrevex.copytrade.utils.convertToObject
import com.lanrevex.copytrade.utils.onChange
import kotlinx.android.synthetic.main.fragment_edit_subscribe_master.*
import org.json.JSONObject

class EditInvestmentFragment : BaseFragment() {
    /**
     * Whole multiplier shown to the user; the server works in hundredths, so it is divided by 100
     * on load and multiplied by 100 on send.
     */
    private var ratio = 1
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        toolbarBuilder.apply {
            updateToolbarTitle(getString(R.string.edit_invesment))
            enableToolbarButtonBack(true)
            enableShadowAppbar(true)
        }
        return inflater.inflate(R.layout.fragment_edit_subscribe_master, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView.setOnClickListener { Utils.hideKeyBoard(rootActivity) }

        // Leaves for the copier area only when argumentObject is null; otherwise the code below
        // casts both arguments without further checks.
        if (argumentObject == null && argumentObject !is MyMaster) {
            rootActivity.onNavigateAction(R.id.menu_copier_area)
            return
        }
        val args = HashMap<String, Any?>()

        args["volumeRatio"] = (argumentObject2 as MyMaster).volumeRatio

        // Integer division of the server value, e.g. 250 becomes 2 and a null volumeRatio becomes
        // 0.
        ratio = ((argumentObject2 as MyMaster).volumeRatio ?: 0) / 100

        // The field shows the multiplier with a × prefix, e.g. ×2, and the cursor moves to the end
        // so typing appends digits.
        etVolumeRatio.setText("×$ratio")
        etVolumeRatio.setSelection(etVolumeRatio.length())

        tvSubscribeMasterNick.text = (argumentObject2 as MyMaster).nickname
        Utils.loadCircleImage(
            ivSubscribeMasterAva,
            (argumentObject2 as MyMaster).avatarUrl,
            rootActivity,
            true
        )

        // Balance is shown with two decimals, e.g. 150.5 becomes "150.50 USD".
        tvUnderAmount.text = String.format("%.2f USD", (argumentObject as CheckEditInvestmentAnswer).subscription.balance)

        ibTypeHelp.setOnClickListener {
            val typeDialog = SubscriptionTypeDialog()
            typeDialog.show(requireFragmentManager(), null)
        }
        // If the handler fires again for the rewritten text, that text already starts with ×, so
        // the prefix is added only once.
        etVolumeRatio.onChange { i: Int, s: String ->
            tlVolumeRatio.error = null

            // Keep the × prefix in front of the typed ratio
            if (s.isNotEmpty() && s[0] != '×') {
                etVolumeRatio.setText("×$s")
                etVolumeRatio.setSelection(etVolumeRatio.length())
            }
            setSubscriptionTypeToSummary()
        }
        // Runs once at start so ratio and the summary match the prefilled text before any edit.
        setSubscriptionTypeToSummary()
        btnConfirm.setOnClickListener {
            // Blocks repeated taps while the request runs; doOnTerminate makes the button
            // clickable again on success or error.
            btnConfirm.isClickable = false
            // Converts back to the server scale, e.g. ×3 is sent as 300.
            baseApi.editSubscribe(
                (argumentObject2 as MyMaster).masterId,
                ratio * 100
            )
                .doOnSubscribe {
                    onVisiblePreloader(true)
                }
                .doOnTerminate {
                    onVisiblePreloader(false)
                    btnConfirm.isClickable = true
                }
                .flatMap {
                    AnalyticsUtils.trackAmplitudeEvent("Subscription Edit", JSONObject(hashMapOf(
                        "master_account" to (argumentObject2 as MyMaster).masterId,
                        "master_risk" to (argumentObject2 as MyMaster).riskScore,
                        "subscribe_type_before" to ((argumentObject2 as MyMaster).volumeRatio ?: 0) / 100,
                        "subscribe_type_after" to ratio,
                        "subscribe_type" to (ratio - ((argumentObject2 as MyMaster).volumeRatio
                            ?: 0) / 100),

                        "subscribe_investments_before" to
                                ((argumentObject as CheckEditInvestmentAnswer).subscription.balance ?: 0f),
                        "subscribe_investments_after" to
                                ((argumentObject as CheckEditInvestmentAnswer).subscription.balance ?: 0f),
                        "reason" to "change subscription"
                        ).toMap()
                    ))
                    baseApi.getMyMastersList()
                }
                .subscribe({ list ->
                    for (master in list) {
                        // Only the first master with the edited id opens its performance details,
                        // given that master and the whole list. If none matches, the screen stays
                        // but the dialog is still shown.
                        if (master.masterId == (argumentObject2 as MyMaster).masterId) {
                            requireFragmentManager().popBackStack()
                            (this as BaseView).onAttachInnerFragment(
                                MyPerformanceDetailsFragment().apply {
                                    addArguments(
                                        master,
                                        list
                                    )
                                }
                            )
                            break
                        }
                    }
                    try {
                        // An IllegalStateException thrown while showing the dialog is caught and
                        // ignored.
                        EditSubscriptionSuccessBottomDialog.newInstance(this, ratio).show(
                            requireFragmentManager(),
                            ""
                        )
                    } catch (ex: IllegalStateException) {
                    }
                }, { throwable ->
                    var result = ""
                    // Builds one line per entry in the server's errors map. A list contributes its
                    // first element, a string contributes itself, and any other value adds
                    // nothing, e.g. {"ratio": ["Too high"]} gives "Too high\n".
                    val mError = throwable.convertToObject<ServerError?>()
                    mError?.errors?.let {
                        for (key in it) {
                            result += if (key.value is ArrayList<*>) {
                                "${(key.value as? ArrayList<*>)?.get(0)}\n"
                            } else if (key.value is String) {
                                key.value as String + "\n"
                            } else {
                                ""
                            }
                        }
                    }
                    AnalyticsUtils.trackCommonEvent("started_copying_error", null)
                    // Parsed messages go to the inline error text, with a scroll to the bottom so
                    // they are visible. Otherwise the generic onError handles the throwable.
                    if (result.isNotEmpty()) {
                        tvError?.text = result
                        nsvRoot?.fullScroll(View.FOCUS_DOWN)
                        tvError.visibility = View.VISIBLE
                    } else {
                        onError(throwable)
                    }
                })
        }
    }

    private fun setSubscriptionTypeToSummary(isCustomModeActive: Boolean = true) {
        // Strips every × and parses the rest, so "×4" gives 4. Text such as "×" or "×a" gives 0,
        // and the summary then shows "x0".
        ratio = etVolumeRatio.text?.toString()?.replace("×", "")?.toIntOrNull() ?: 0
        tvError.visibility = View.GONE
        tvSummaryRatio.text = String.format(getString(R.string.new_copy_proportion), "x$ratio")
    }
}
