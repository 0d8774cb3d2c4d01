/*
 * Builds the local bank deposit screen for a payment fragment from a DepositPaymentsAnswer. When
 * isLocalWithCombined is set, transfer types, account fields, code and notifications come from
 * comboBankOptions.localBankPayment; otherwise they come from the answer itself. getRootView
 * inflates the layout and fills the bank details list. It also fills the transfer type dropdown
 * and selects the first entry. Each selection updates three icons and texts, shows notifications
 * filtered by type, writes "transferType" into the fragment's deposit request, and sends an
 * analytics event for every selection after the first. currentView is set only in getRootView, so
 * that call must come before anything that reads it.
 */
package com.lanrevex.copytrade.screens.payments.deposit.banks

import android.annotation.SuppressLint
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.DepositNotification
import com.lanrevex.copytrade.model.DepositPaymentsAnswer
import com.lanrevex.copytrade.model.TransferTypesItem
import com.lanrevex.copytrade.screens.payments.BasePaymentFragment
import com.lanrevex.copytrade.screens.payments.deposit.adapters.DepositBankDetailsAdapter
import com.lanrevex.copytrade.utils.AnalyticsUtils
import com.lanrevex.copytrade.utils.LocalizationUtils

/**
 * Extends View only to get a context and to override getRootView, which returns a separately
 * inflated layout instead of this view.
 */
@SuppressLint("ViewConstructor")
class LocalBankFlowView(
    private val fragment: BasePaymentFragment,
    private val viewLocal: View,
    private val depositPaymentsAnswer: DepositPaymentsAnswer,
    private val isLocalWithCombined: Boolean = false,
) : View(fragment.context) {
    /**
     * Stays false until action runs once, so the automatic first selection is not tracked.
     */
    private var isSpinnerInitiated = false
    /**
     * Reading this before getRootView throws UninitializedPropertyAccessException.
     */
    lateinit var currentView: View
    /**
     * Computed once at construction. It is null when the chosen source has no transfer types, for
     * example when the flag is set and comboBankOptions is null.
     */
    private val transferTypes = if (isLocalWithCombined) {
        depositPaymentsAnswer.comboBankOptions?.localBankPayment?.transferTypes
    } else {
        depositPaymentsAnswer.transferTypes
    }

    override fun getRootView(): View {
        // Each call inflates a fresh layout with no parent and replaces currentView.
        currentView = View.inflate(context, R.layout.view_local_bank_flow, null)
        // The title goes on the fragment's own view, not on this layout, and the !! throws if that
        // view has not been created yet.
        fragment.view!!.findViewById<TextView>(R.id.tvTitle1).text =
            fragment.getString(R.string.deposit_details)

        val rcView = currentView.findViewById<RecyclerView>(R.id.rcBankDetails)
        rcView.layoutManager = LinearLayoutManager(rcView.context)
        // The fields follow the combined flag, as in buildBankDetails, and this throws if they are null.
        rcView.adapter = DepositBankDetailsAdapter((if (isLocalWithCombined) {
            depositPaymentsAnswer.comboBankOptions?.localBankPayment?.accountFields
        } else {
            depositPaymentsAnswer.accountFields
        })!!)

        val spTransferType = viewLocal.findViewById<AutoCompleteTextView>(R.id.spTransferType)
        // transferTypes!! throws when the list is null. The labels keep the list's order, so a
        // dropdown position indexes transferTypes directly.
        val transferTypeSpinnerItems = transferTypes!!.map { it.label }

        spTransferType.setAdapter(ArrayAdapter(
            spTransferType.context,
            R.layout.item_spinner,
            transferTypeSpinnerItems
        ))

        // For position 1 and code "abc", the ATM icon and ATM texts are shown. For code "ind", the
        // online set is shown at any position.
        val action: (position: Int) -> Unit = { position ->
            val transferType = transferTypes!![position]
            val method = transferType.value
            val code = if (isLocalWithCombined) depositPaymentsAnswer.comboBankOptions?.localBankPayment?.code else depositPaymentsAnswer.code
            val images = getDepositImageByPosition(position, code)
            currentView.findViewById<ImageView>(R.id.image1).setImageResource(images[0])
            currentView.findViewById<ImageView>(R.id.image2).setImageResource(images[1])
            currentView.findViewById<ImageView>(R.id.image3).setImageResource(images[2])

            val texts = getDepositStringByPosition(position, code)
            currentView.findViewById<TextView>(R.id.text1).text = texts[0]
            currentView.findViewById<TextView>(R.id.text2).text = texts[1]
            currentView.findViewById<TextView>(R.id.text3).text = texts[2]

            showDepositNotification(transferType)
            (fragment.dataManager.depositRequest as MutableMap<String, Any?>).apply {
                // Overwrites the previous value, so the request holds only the latest selected
                // transfer type.
                put("transferType", method)
            }
            // The first selection is made programmatically and is not tracked
            if (isSpinnerInitiated) {
                AnalyticsUtils.trackCommonEvent("deposit_transfer_type_changed",
                         hashMapOf("transfer_type_id"  to method.toString()))
            } else {
                isSpinnerInitiated = true
            }
        }
        // A user pick goes through the same action as the automatic first selection.
        spTransferType.setOnItemClickListener { _, _, position, _ ->
            action.invoke(position)
        }
        // The false argument sets the text without filtering the dropdown. action(0) then uses up
        // the untracked first selection. With no types, the whole layout is hidden.
        if (transferTypeSpinnerItems.isNotEmpty()) {
            spTransferType.setText(transferTypeSpinnerItems[0], false)
            action.invoke(0)
        } else {
            currentView.visibility = GONE
            spTransferType.setText("", false)
        }

        // This sets the layout manager and adapter on the same list again, using the same fields
        // as above.
        buildBankDetails(currentView)
        return currentView
    }

    /**
     * Returns drawable ids for image1, image2 and image3. Codes "ind", "ind_g_lb" and "ind_octa"
     * always get the smartphone set. Any other code, including null, chooses by position: 0 gives
     * smartphone, 1 gives ATM, 2 gives bank, and higher positions fall back to the position 0 set.
     */
    fun getDepositImageByPosition(position: Int, code: String? = "") = with(code) {
        when(this) {
            "ind", "ind_g_lb", "ind_octa" -> intArrayOf(R.drawable.ic_smartphone, R.drawable.ic_list, R.drawable.ic_download)
            else -> {
                when(position) {
                    0 -> intArrayOf(R.drawable.ic_smartphone, R.drawable.ic_list, R.drawable.ic_download)
                    1 -> intArrayOf(R.drawable.ic_atm, R.drawable.ic_list, R.drawable.ic_download)
                    2 -> intArrayOf(R.drawable.ic_bank, R.drawable.ic_list, R.drawable.ic_download)
                    else -> intArrayOf(R.drawable.ic_smartphone, R.drawable.ic_list, R.drawable.ic_download)
                }
            }
        }
    }

    /**
     * Follows the same code and position rules as getDepositImageByPosition, giving text1 to text3
     * in the same order as the icons.
     */
    fun getDepositStringByPosition(position: Int, code: String? = "") = with(code) {
        when(this) {
            "ind", "ind_g_lb", "ind_octa" -> arrayOf(context.getString(R.string.local_bank_transfertype_online_1),
                context.getString(R.string.local_bank_transfertype_online_2),
                context.getString(R.string.local_bank_transfertype_online_3)
            )
            else -> {
                when(position) {
                    0 -> arrayOf(context.getString(R.string.local_bank_transfertype_online_1),
                        context.getString(R.string.local_bank_transfertype_online_2),
                        context.getString(R.string.local_bank_transfertype_online_3)
                    )
                    1 -> arrayOf(context.getString(R.string.local_bank_transfertype_atm_1),
                        context.getString(R.string.local_bank_transfertype_atm_2),
                        context.getString(R.string.local_bank_transfertype_atm_3)
                    )
                    2 -> arrayOf(context.getString(R.string.local_bank_transfertype_deposit_1),
                        context.getString(R.string.local_bank_transfertype_deposit_2),
                        context.getString(R.string.local_bank_transfertype_deposit_3)
                    )
                    else -> arrayOf(context.getString(R.string.local_bank_transfertype_online_1),
                        context.getString(R.string.local_bank_transfertype_online_2),
                        context.getString(R.string.local_bank_transfertype_online_3)
                    )
                }
            }
        }
    }

    private fun showDepositNotification(transferType: TransferTypesItem) {
        // The source follows the same combined flag as the transfer types.
        val notifications: ArrayList<DepositNotification>? = if (isLocalWithCombined) {
            depositPaymentsAnswer.comboBankOptions?.localBankPayment?.paysystemNotifications
        } else {
            depositPaymentsAnswer.paysystemNotifications
        }

        // A notification is kept if it has no transferType or one equal to the selected value. For
        // types null, A and B with A selected, the first two are kept. A null list is passed on as
        // null.
        currentView.findViewById<DepositNotificationView>(R.id.depositNotificationsView)
            ?.setDepositNotifications(notifications?.filter { it.transferType == null || it.transferType == transferType.value })

        currentView.findViewById<View>(R.id.depositNotificationButton)
            .findViewById<ImageView>(R.id.depositNotificationHeaderArrow).apply {
                // Turns the header arrow around for right-to-left layouts.
                rotation = if (LocalizationUtils.isRTL()) 180f else 0f
            }

        // Every selection resets the section to collapsed: the button is shown and the list is
        // hidden.
        currentView.findViewById<LinearLayout>(R.id.laDepositNotification)?.visibility = VISIBLE
        currentView.findViewById<View>(R.id.depositNotificationButton)?.visibility = VISIBLE
        currentView.findViewById<DepositNotificationView>(R.id.depositNotificationsView)?.visibility = GONE

        // These listeners are set again on each selection. The button expands the list, and
        // confirming collapses it back.
        currentView.findViewById<View>(R.id.depositNotificationButton)?.setOnClickListener {
            currentView.findViewById<View>(R.id.depositNotificationButton)?.visibility = GONE
            currentView.findViewById<DepositNotificationView>(R.id.depositNotificationsView)?.visibility = VISIBLE
        }

        currentView.findViewById<DepositNotificationView>(R.id.depositNotificationsView)?.setOnConfirmClickListener {
            currentView.findViewById<View>(R.id.depositNotificationButton)?.visibility = VISIBLE
            currentView.findViewById<DepositNotificationView>(R.id.depositNotificationsView)?.visibility = GONE
        }
    }

    /* bank details */
    private fun buildBankDetails(currentView: View) {
        /* deposit data */
        val accountFields = if (isLocalWithCombined) {
            // The flag picks the field source the same way as the adapter in getRootView.
            depositPaymentsAnswer.comboBankOptions?.localBankPayment?.accountFields
        } else {
            depositPaymentsAnswer.accountFields
        }

        /* account data */
        val recyclerView = currentView.findViewById<RecyclerView>(R.id.rcBankDetails)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        // Throws when the chosen account fields are null.
        recyclerView.adapter = DepositBankDetailsAdapter(accountFields!!)
    }
}
