/*
 * Shows the actions a user can take on one copied master, held in argumentObject as a MyMaster:
 * view its performance, stop copying, resume, cancel a bonus, add, edit or reduce investment, and
 * toggle trade notifications. Most buttons follow the same pattern: call a baseApi check request,
 * show the preloader while it runs, then open a confirmation MainDialog or attach a child screen
 * with the server's answer. updateInfo decides which buttons are visible from the subscription
 * state, and later flows call it again after the master changes. The notification switch shows the
 * stored per-master flag combined with the system-wide notification permission, and it only
 * reaches the server when the two disagree with the user's choice.
 */
package com.lanrevex.copytrade.screens.perfomance.tabs

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.MyMaster
import com.lanrevex.copytrade.model.SubscriptionState
import com.lanrevex.copytrade.model.FeedbackOption
import com.lanrevex.copytrade.model.Unsubscribe
import com.lanrevex.copytrade.screens.base.BaseDialog
import com.lanrevex.copytrade.screens.base.BaseFragment
import com.lanrevex.copytrade.screens.dialogs.DialogButton
import com.lanrevex.copytrade.screens.dialogs.MainDialog
import com.lanrevex.copytrade.screens.dialogs.ResumeCopingDialog
import com.lanrevex.copytrade.screens.dialogs.UnsubFeedbackBottomDialog
import com.lanrevex.copytrade.screens.master.AddInvestmentFragment
import com.lanrevex.copytrade.screens.master.EditInvestmentFragment
import com.lanrevex.copytrade.screens.master.MasterPerformanceFragment
import com.lanrevex.copytrade.screens.master.ReduceInvestmentFragment
import com.lanrevex.copytrade.screens.StartActivity
import com.lanrevex.copytrade.screens.payments.PaymentsBankFragment
import com.lanrevex.copytrade.screens.perfomance.MyPerformanceDetailsFragment
import com.lanrevex.copytrade.screens.perfomance.MyPerformanceDetailsListener
import com.lanrevex.copytrade.utils.AnalyticsUtils
import com.lanrevex.copytrade.utils.AppConstant
import com.lanrevex.copytrade.utils.showSnapMessage
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import org.json.JSONObject

class MyMasterOptionsFragment : BaseFragment(), BaseDialog.DialogCallback {

    /**
     * Passed to getFeedbackOptions, so the feedback list shown after stopping is the one for the
     * unsubscribe action.
     */
    internal val unsub_action_type = "unsub"

    companion object {
        /**
         * A null rotate becomes 0f, so callers may pass the nullable value straight through; the
         * listener may also be null, which only skips the tab refresh after a resume.
         */
        fun createMyMasterOptionsTabFragment(list: MyPerformanceDetailsListener?,  rotate: Float? = 0f): MyMasterOptionsFragment {
            val fragment = MyMasterOptionsFragment()
            fragment.rotateY = rotate ?: 0f
            fragment.listener = list
            return fragment
        }
    }

    /**
     * Copied onto the root view's rotationY in onViewCreated; it is not applied again afterwards.
     */
    var rotateY: Float = 0f
    /**
     * Told to refresh its tab (updateTab) only after a successful resume in dialogResult.
     */
    var listener: MyPerformanceDetailsListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        toolbarBuilder.enableButtonsToolbar()
        return inflater.inflate(R.layout.fragment_my_master_options, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The root view exists by the time onViewCreated runs, so the rotation applies to the
        // inflated layout.
        this.view?.rotationY = rotateY
        // Without a master there is nothing to act on, so the user is sent to the copier area and
        // none of the click listeners below are set.
        if (argumentObject == null) {
            rootActivity.onNavigateAction(R.id.menu_copier_area)
            return
        }
        // Visibility is set from the state before any listener is attached; the edit and bonus
        // checks further down can override what updateInfo sets here.
        updateInfo(argumentObject as MyMaster)

        //open master info screen
        requireView().findViewById<FrameLayout>(R.id.flSeePerfomance).setOnClickListener {
            // The master's details response is handed unchanged to MasterPerformanceFragment.
            // Unlike the other buttons, this chain has an empty error consumer, so a failed
            // request only hides the preloader.
            baseApi.getMaster((argumentObject as MyMaster).masterId)
                    .doOnSubscribe { onVisiblePreloader(true) }
                    .doOnTerminate { onVisiblePreloader(false) }
                    .subscribe({ list ->
                        val screenEventAttributes = mapOf<String, Any>(
                                "master_id" to (argumentObject as MyMaster).masterId,
                                "master_risk" to (argumentObject as MyMaster).riskScore
                        )
                        // JSONObject wraps the map so Amplitude receives master_id and master_risk
                        // as properties.
                        val json = JSONObject(screenEventAttributes)
                        AnalyticsUtils.trackAmplitudeEvent("master_details_view", json)

                        val masterPerformanceFragment = MasterPerformanceFragment().apply { addArguments(list) }
                        onAttachInnerFragment(masterPerformanceFragment, "masterOptions")
                    }) {}
        }

        //stop
        requireView().findViewById<FrameLayout>(R.id.flStopCopying).setOnClickListener {
            // Stopping takes two requests: checkUnsubscribeMaster decides what the dialog says,
            // and unsubscribeMaster is sent only if the user confirms.
            this.baseApi.checkUnsubscribeMaster((argumentObject as MyMaster).masterId)
                    .doOnSubscribe { onVisiblePreloader(true) }
                    .doOnTerminate { onVisiblePreloader(false) }
                    .subscribe ({ answer ->
                        //if market is closed
                        if (answer.isMarketClosed) {
                            // A closed market gets a single OK dialog and an early return, so no
                            // stop action is offered at all.
                            val dlg = MainDialog(
                                    getString(R.string.stop_copying),
                                    getString(R.string.dialog_unsubscribe_weekend_body),
                                    R.drawable.ic_tc,
                                    arrayListOf(
                                            DialogButton(getString(R.string.ok), {
                                            })
                                    )
                            )
                            dlg.show(childFragmentManager, "")
                            return@subscribe
                        }

                        //message and action depend on bonus, open positions and trial period
                        var message = if (answer.hasTrialPeriod) getString(R.string.dialog_unsubscribe_body_4)
                        else getString(R.string.dialog_unsubscribe_body)

                        // Message choice, traced: bonus with open positions gives the profit line
                        // plus the bonus line; bonus without positions gives only the bonus line;
                        // no bonus with open positions gives the profit line, plus the trial text
                        // if there is a trial. Any open-position or bonus case relabels the button
                        // close_and_stop. hasOpenPositions is compared with true, so a null value
                        // counts as no open positions.
                        var action = getString(R.string.stop)

                        if (answer.hasBonus) {
                            if (answer.hasOpenPositions == true) {
                                // In the bonus branches the trial text chosen above is replaced,
                                // so trial users with a bonus never see it.
                                message = String.format(getString(R.string.dialog_unsubscribe_body_2), answer.profit) + "\n" + String.format(getString(R.string.dialog_unsubscribe_body_3), answer.bonusAmount)
                                action = getString(R.string.close_and_stop)
                            } else {
                                message = String.format(getString(R.string.dialog_unsubscribe_body_3), answer.bonusAmount)
                                action = getString(R.string.close_and_stop)
                            }
                        } else if (answer.hasOpenPositions == true) {
                            message = String.format(getString(R.string.dialog_unsubscribe_body_2), answer.profit)
                            action = getString(R.string.close_and_stop)
                            if (answer.hasTrialPeriod)
                                message = message + "\n" + getString(R.string.dialog_unsubscribe_body_4)
                        }

                        val dlg = MainDialog(
                                getString(R.string.dialog_unsubscribe_title),
                                message,
                                R.drawable.ic_tc,
                                arrayListOf(
                                        DialogButton(getString(R.string.cancel), {

                                        }),
                                        DialogButton(action, {
                                            // combineLatest subscribes to both the unsubscribe
                                            // call and the feedback-options call and emits the
                                            // pair only once each has emitted, so the success path
                                            // always has both the unsubscribe result and the
                                            // feedback list.
                                            Observable.combineLatest(
                                                    baseApi.unsubscribeMaster((argumentObject as MyMaster).masterId),
                                                    baseApi.getFeedbackOptions(unsub_action_type),
                                                    BiFunction { head: Unsubscribe, tail: ArrayList<FeedbackOption> -> head to tail }
                                            )
                                                    .doOnSubscribe { onVisiblePreloader(true) }
                                                    .doOnTerminate { onVisiblePreloader(false) }
                                                    .subscribe({ unsubToList ->
                                                        val unsubDetail = unsubToList.first
                                                        // listUnsub is the feedback option list passed to
                                                        // the bottom dialog, not a list of unsubscriptions.
                                                        val listUnsub = unsubToList.second

                                                        // A null volumeRatio is treated as 0 before dividing
                                                        // by 100. return_investment drops the dollar sign,
                                                        // so an amount of "$250.00" is logged as "250.00".
                                                        val screenEventAttributes = mapOf<String, Any?>(
                                                                "master_id" to (argumentObject as MyMaster).masterId,
                                                                "master_risk" to (argumentObject as MyMaster).riskScore,
                                                                "subscribe_type" to ((argumentObject as MyMaster).volumeRatio
                                                                        ?: 0) / 100,
                                                                "profit" to unsubDetail.profit,
                                                                "return_investment" to unsubDetail.amount?.replace("$", "")
                                                        )
                                                        val json = JSONObject(screenEventAttributes)
                                                        AnalyticsUtils.trackAmplitudeEvent("Subscription Stop", json)
                                                        AnalyticsUtils.trackCommonEvent("stoped_copying", null)
                                                        // The feedback dialog goes on the parent fragment's
                                                        // manager, not childFragmentManager. If there is no
                                                        // parent or it has no fragmentManager, the feedback
                                                        // dialog is skipped without any error.
                                                        parentFragment?.fragmentManager?.let {
                                                            UnsubFeedbackBottomDialog.newInstance(unsubDetail, (argumentObject as MyMaster), listUnsub).show(it, "")
                                                        }
                                                        // Navigation happens right after the feedback dialog
                                                        // is shown, whether or not that dialog was shown.
                                                        onNavigateAction(R.id.menu_copier_area)
                                                        //update wallet after unsub
                                                        val start = rootActivity as? StartActivity
                                                        start?.updateWallet()

                                                    }) {
                                                        onError(it)
                                                    }
                                        })
                                )
                        )
                        dlg.show(childFragmentManager, "")
                    }) {
                        onError(it)
                    }
        }

        //resume
        requireView().findViewById<FrameLayout>(R.id.flResume).setOnClickListener {
            // personalFunds and keepBalance come from the server check, and depositPercentage
            // comes from the local master. This fragment passes itself as the first argument,
            // which is the BaseDialog.DialogCallback whose dialogResult does the actual resume.
            baseApi.checkResume((argumentObject as MyMaster).masterId)
                    .doOnSubscribe { onVisiblePreloader(true) }
                    .doOnTerminate { onVisiblePreloader(false) }
                    .subscribe ({ answer ->
                        ResumeCopingDialog.newInstance(this, answer.personalFunds, answer.keepBalance,
                                (argumentObject as MyMaster).depositPercentage).show(requireFragmentManager(), "")
                    }) { onError(it) }
        }

        //cancel bonus
        requireView().findViewById<FrameLayout>(R.id.flCancelBonus).setOnClickListener {
            // The server check supplies equity, bonus amount and a stop-out flag, which together
            // decide the wording of the confirmation.
            baseApi.checkCancelBonus((argumentObject as MyMaster).masterId)
                    .doOnSubscribe { onVisiblePreloader(true) }
                    .doOnTerminate { onVisiblePreloader(false) }
                    .subscribe ({ answer ->
                        val amount = "%.2f".format(answer.equity - answer.bonusAmount)
                        var message = String.format(getString(R.string.dialog_cancel_bonus), amount)
                        val action = getString(R.string.cancel_bonus)

                        // A stop-out warning replaces the amount message entirely, so the computed
                        // amount is not shown in that case.
                        if (answer.hasStopoutWarning) {
                            message = getString(R.string.dialog_cancel_bonus_1)
                        }

                        // The title reuses the unsubscribe dialog title string.
                        val dlg = MainDialog(
                                getString(R.string.dialog_unsubscribe_title),
                                message,
                                R.drawable.ic_tc,
                                arrayListOf(
                                        DialogButton(getString(R.string.back_btn), {

                                        }),
                                        DialogButton(action, {
                                            // After the bonus is cancelled, flatMap chains a
                                            // reload of the user's masters so the details screen
                                            // can be rebuilt from fresh data.
                                            baseApi.cancelBonusCT((argumentObject as MyMaster).masterId)
                                                    .doOnSubscribe {
                                                        onVisiblePreloader(true)
                                                        // The analytics event fires when the cancel request
                                                        // is subscribed to, so it is logged even if the
                                                        // request later fails.
                                                        AnalyticsUtils.trackCommonEvent("cancel_bonus",null)
                                                    }
                                                    .doOnTerminate { onVisiblePreloader(false) }
                                                    .flatMap { baseApi.getMyMastersList() }
                                                    .subscribe ({ list ->
                                                        showSnapMessage(view, getString(R.string.message_cancel_bonus_success))
                                                        // The refreshed list is searched for the same
                                                        // masterId; if it is found,
                                                        // MyPerformanceDetailsFragment is rebuilt with that
                                                        // entry and the whole list. If it is missing, the
                                                        // success snack still shows but nothing navigates.
                                                        for (item in list) {
                                                            if (item.masterId == (argumentObject as MyMaster).masterId ) {
                                                                val newFragment = MyPerformanceDetailsFragment().apply { addArguments(item, list) }
                                                                onAttachInnerFragment(newFragment)
                                                                break
                                                            }
                                                        }
                                                    }) {
                                                        onError(it)
                                                    }
                                        })
                                )
                        )
                        dlg.show(childFragmentManager, "")
                    }) {
                        onError(it)
                    }
        }

        //add investment
        requireView().findViewById<FrameLayout>(R.id.flInvestment).setOnClickListener {
            // The button stays unclickable until the check request terminates, because
            // doOnTerminate turns clicks back on. This stops repeated taps from starting several
            // requests.
            requireView().findViewById<FrameLayout>(R.id.flInvestment).isClickable = false
            baseApi.checkAddInvestment((argumentObject as MyMaster).masterId)
                    .doOnSubscribe { onVisiblePreloader(true) }
                    .doOnTerminate { onVisiblePreloader(false); requireView().findViewById<FrameLayout>(R.id.flInvestment).isClickable = true }
                    .subscribe ({ answer ->
                        if (answer.wallet.balance.toFloat() == 0f) {
                            // An empty wallet cannot fund a new investment, so the user is offered
                            // a wallet deposit through PaymentsBankFragment instead.
                            MainDialog(getString(R.string.wallet_empty_title), getString(R.string.wallet_empty_body), R.drawable.ic_tc,
                                    arrayListOf(
                                            DialogButton(getString(R.string.cancel), {}),
                                            DialogButton(getString(R.string.deposit), click = {
                                                val fragment = PaymentsBankFragment().apply { addArguments(AppConstant.PaymentType.WalletDep) }
                                                onAttachInnerFragment(fragment, "PaymentsBankFragment")
                                            }, textColor = ContextCompat.getColor(requireContext(), R.color.green_default))
                                    )).show(requireFragmentManager(), "")

                        } else {
                            // AddInvestmentFragment receives both the server check answer and the
                            // current master.
                            val fragment = AddInvestmentFragment().apply { addArguments(answer, this@MyMasterOptionsFragment.argumentObject) }
                            onAttachInnerFragment(fragment, "add_investment")
                        }
                    }) { onError(it) }
        }


        //edit investments
        if ((argumentObject as MyMaster).volumeRatio != 0 && (argumentObject as MyMaster).state != SubscriptionState.BK_PAUSED.state) {
            // Editing is offered only for a nonzero volumeRatio outside the paused state. This can
            // hide flEdit even after updateInfo made it visible for a non-paused master.
            requireView().findViewById<FrameLayout>(R.id.flEdit).visibility = View.VISIBLE
        } else {
            requireView().findViewById<FrameLayout>(R.id.flEdit).visibility = View.GONE
        }

        requireView().findViewById<FrameLayout>(R.id.flEdit).setOnClickListener {
            requireView().findViewById<FrameLayout>(R.id.flEdit).isClickable = false
            // The same click lock used for add investment applies here, and doOnTerminate releases
            // it.
            baseApi.checkEditInvestment((argumentObject as MyMaster).masterId)
                    .doOnSubscribe { onVisiblePreloader(true) }
                    .doOnTerminate { onVisiblePreloader(false); requireView().findViewById<FrameLayout>(R.id.flEdit).isClickable = true }
                    .subscribe ({ answer ->
                        val fragment = EditInvestmentFragment().apply { addArguments(answer, this@MyMasterOptionsFragment.argumentObject) }
                        onAttachInnerFragment(fragment, "edit_investment")
                    }) { onError(it) }
        }

        //reduce investment
        requireView().findViewById<FrameLayout>(R.id.flReduce).setOnClickListener {
            // Same click lock as for adding and editing, released in doOnTerminate.
            requireView().findViewById<FrameLayout>(R.id.flReduce).isClickable = false
            baseApi.checkReduceInvestment((argumentObject as MyMaster).masterId)
                    .doOnSubscribe { onVisiblePreloader(true) }
                    .doOnTerminate { onVisiblePreloader(false); requireView().findViewById<FrameLayout>(R.id.flReduce).isClickable = true }
                    .subscribe ({ answer ->
                        if (answer.availableToReduce == 0f) {
                            // With nothing available to reduce (exactly 0f), only an informational
                            // dialog is shown and ReduceInvestmentFragment is not opened.
                            MainDialog(getString(R.string.reduce_invesment_empty_title), getString(R.string.reduce_invesment_empty_body), R.drawable.ic_tc,
                                    arrayListOf(
                                            DialogButton(getString(R.string.ok), {})
                                    )).show(requireFragmentManager(), "")
                        } else {
                            val fragment = ReduceInvestmentFragment().apply { addArguments(answer, this@MyMasterOptionsFragment.argumentObject) }
                            onAttachInnerFragment(fragment, "reduce_investment")
                        }
                    }) { onError(it) }
        }

        // The bonus button is set from hasBonus on every view creation; updateInfo sets it again
        // only while the fragment is really visible.
        if (!(argumentObject as MyMaster).hasBonus) {
            requireView().findViewById<FrameLayout>(R.id.flCancelBonus).visibility = View.GONE
        } else {
            requireView().findViewById<FrameLayout>(R.id.flCancelBonus).visibility = View.VISIBLE
        }

        // Code that sets isChecked (onResume, updateInfo, modifyMasterIsTradeNotificationsEnabled,
        // the cancel button) also fires this listener, so the guard at the equality check is what
        // keeps those updates from sending requests.
        requireView().findViewById<SwitchCompat>(R.id.swIsTradeNotificationsEnabled).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked && !isNotificationsEnabled()) {
                // Turning the switch on while system notifications are off asks for permission
                // first, instead of saving a flag that could not take effect.
                MainDialog(getString(R.string.allow_lanrevex_notifications), null, null, arrayListOf(
                        DialogButton(getString(R.string.cancel), {
                            // Unchecking re-enters the listener with false. Since notifications
                            // are still off, the stored state also reads false, so the guard
                            // returns and no request is sent.
                            requireView().findViewById<SwitchCompat>(R.id.swIsTradeNotificationsEnabled).isChecked = false
                        }),
                        DialogButton(getString(R.string.ok), {
                            // The request code is the one onActivityResult checks to decide what
                            // to do after the user returns.
                            activity?.startActivityForResult(getIntentForNotificationPermissions(), AppConstant.REQUEST_CODE_TRADE_NOTIFICATIONS)
                        }, ContextCompat.getColor(requireContext(), R.color.green_default))
                )).show(requireFragmentManager(), "")
                // The switch is left checked while the permission flow is pending;
                // onActivityResult later saves or reverts it.
                return@setOnCheckedChangeListener
            }
            // The switch's effective state is the stored flag AND the system permission. For
            // example, with stored true and permission on, checking it again matches and returns;
            // unchecking does not match, so the false value is sent to the server.
            if (isChecked == ((argumentObject as MyMaster).isTradeNotificationsEnabled && isNotificationsEnabled())) {
                return@setOnCheckedChangeListener
            }
            modifyMasterIsTradeNotificationsEnabled(isChecked)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes are left to the superclass call above.
        if (requestCode == AppConstant.REQUEST_CODE_TRADE_NOTIFICATIONS) {
            if (isNotificationsEnabled()) {
                // With permission now granted, nothing is sent if the switch already matches the
                // stored flag.
                if (requireView().findViewById<SwitchCompat>(R.id.swIsTradeNotificationsEnabled)?.let { it.isChecked == (argumentObject as MyMaster).isTradeNotificationsEnabled } == true && isNotificationsEnabled()) {
                    return
                }
                // Otherwise the switch's current state is saved, falling back to true if the
                // switch is not found.
                modifyMasterIsTradeNotificationsEnabled(requireView().findViewById<SwitchCompat>(R.id.swIsTradeNotificationsEnabled)?.isChecked ?: true)
            } else {
                // Permission still denied: the switch is forced off. The listener then sees false
                // equal to the effective state and sends no request.
                requireView().findViewById<SwitchCompat>(R.id.swIsTradeNotificationsEnabled).isChecked = false
            }
        }
    }

    /**
     * Returning from system settings can change the permission, so the switch is re-synced on each
     * resume; the listener guard keeps this from calling the server.
     */
    override fun onResume() {
        super.onResume()
        if (argumentObject == null) {
            rootActivity.onNavigateAction(R.id.menu_copier_area)
            return
        }
        (requireView().findViewById<SwitchCompat>(R.id.swIsTradeNotificationsEnabled))?.isChecked = (argumentObject as MyMaster).isTradeNotificationsEnabled && isNotificationsEnabled()
    }

    /**
     * Reads the app-wide system setting via App.context, so the result does not depend on this
     * fragment being attached.
     */
    private fun isNotificationsEnabled() = NotificationManagerCompat.from(App.context).areNotificationsEnabled()

    /**
     * The server is updated first, and the local MyMaster and the switch change only on success.
     * On failure onError runs and the stored flag stays unchanged, while the switch keeps whatever
     * the user set.
     */
    private fun modifyMasterIsTradeNotificationsEnabled(isEnabled: Boolean) {
        baseApi.modifyMaster(HashMap<String, Any>().apply {
            put("masterAccountNumber", (argumentObject as MyMaster).masterId)
            put("isTradeNotificationsEnabled", isEnabled)
        }).doOnSubscribe {
            onVisiblePreloader(true)
        }.doOnTerminate {
            onVisiblePreloader(false)
        }.subscribe({
            (argumentObject as MyMaster).isTradeNotificationsEnabled = isEnabled
            requireView().findViewById<SwitchCompat>(R.id.swIsTradeNotificationsEnabled)?.isChecked = isEnabled
        }, {
            onError(it)
        })
    }

    /**
     * The results argument is not used. Any callback into this method resumes copying for the
     * current master.
     */
    override fun dialogResult(results: Any?) {
        baseApi.resume((argumentObject as MyMaster).masterId)
                .doOnSubscribe { onVisiblePreloader(true) }
                .doOnTerminate { onVisiblePreloader(false) }
                .subscribe ({
                    (argumentObject as MyMaster).state = SubscriptionState.ACTIVE.state
                    updateInfo(argumentObject as MyMaster)
                    listener?.updateTab()
                    // view may already be gone when the response arrives, so the snack is shown
                    // only if it still exists.
                    view?.let { showSnapMessage(it, getString(R.string.copying_resumed)) }
                }) { onError(it) }
    }

    /**
     * Also replaces argumentObject, so every later click uses this master. A paused master shows
     * only resume and the warning; any other state shows the investment buttons and hides resume.
     */
    fun updateInfo(master: MyMaster) {
        argumentObject = master
        if (master.state == SubscriptionState.BK_PAUSED.state) {
            requireView().findViewById<FrameLayout>(R.id.flInvestment)?.visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.flReduce)?.visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.flEdit)?.visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.flResume)?.visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.llWarning)?.visibility = View.VISIBLE
        } else {
            requireView().findViewById<FrameLayout>(R.id.flInvestment)?.visibility = View.VISIBLE
            requireView().findViewById<FrameLayout>(R.id.flReduce)?.visibility = View.VISIBLE
            requireView().findViewById<FrameLayout>(R.id.flEdit)?.visibility = View.VISIBLE
            requireView().findViewById<FrameLayout>(R.id.flResume)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.llWarning)?.visibility = View.GONE
        }

        (requireView().findViewById<SwitchCompat>(R.id.swIsTradeNotificationsEnabled))?.isChecked = master.isTradeNotificationsEnabled && isNotificationsEnabled()

        // Analytics and the bonus button update run only while the fragment is really visible,
        // which keeps hidden tabs from logging views.
        if (isReallyVisible()) {
            val screenEventAttributes = hashMapOf<String, Any>(
                    "af_content_type" to "my_perfomance",
                    "af_content_id" to "options_by_master_${(argumentObject as MyMaster).nickname}"
            )
            AnalyticsUtils.trackCommonEvent("af_content_view", HashMap(screenEventAttributes))

            if (!(argumentObject as MyMaster).hasBonus) {
                requireView().findViewById<FrameLayout>(R.id.flCancelBonus).visibility = View.GONE
            } else {
                requireView().findViewById<FrameLayout>(R.id.flCancelBonus).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Logs the same content-view event as updateInfo when the tab becomes visible. Like
     * onViewCreated and onResume, it checks argumentObject for null first.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // This can run before the view exists, so it touches only argumentObject and analytics,
        // never views.
        if (isVisibleToUser && argumentObject != null) {
            val screenEventAttributes = hashMapOf<String, Any>(
                    "af_content_type" to "my_perfomance",
                    "af_content_id" to "options_by_master_${(argumentObject as MyMaster).nickname}"
            )
            AnalyticsUtils.trackCommonEvent("af_content_view", HashMap(screenEventAttributes))
        }
    }
}
