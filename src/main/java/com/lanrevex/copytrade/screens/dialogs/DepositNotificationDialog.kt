/*
 * Shows a modal list of deposit notifications with an optional header. newInstance packs the list
 * and the header into the arguments bundle, and onViewCreated reads them back into the views. The
 * "got it" button dismisses the dialog and then invokes the listener set through setClickListener,
 * if one was set.
 */
package com.lanrevex.copytrade.screens.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.DepositNotification
import com.lanrevex.copytrade.screens.base.BaseDialog
import kotlinx.android.synthetic.main.dialog_deposit_notification.*

class DepositNotificationDialog : BaseDialog() {

    // Held only as a field, outside the arguments bundle, so an instance recreated by the system
    // needs it set again.
    private var clickListener: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.ModalWarningDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.dialog_deposit_notification, container, true)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val notificationList =
            arguments?.getParcelableArrayList<DepositNotification>(EXTRA_NOTIFICATIONS)
        // The list is null when no arguments are present; it is passed on unchanged.
        depositNotificationsView.setDepositNotifications(notificationList)

        // The header text is replaced only when one was supplied, otherwise the layout's own text
        // stays.
        arguments?.let { notification ->
            notification.getString(EXTRA_NOTIFICATION_HEADER)?.let {
                depositNotificationHeaderText.text = it
            }
        }

        // The dialog is dismissed before the listener runs.
        gotItButton.setOnClickListener {
            dismiss()
            clickListener?.invoke()
        }
    }

    fun setClickListener(listener: () -> Unit) {
        clickListener = listener
    }

    companion object {

        private const val EXTRA_NOTIFICATIONS = "extra_notifications"
        private const val EXTRA_NOTIFICATION_HEADER = "extra_notification_header"

        fun newInstance(
            notifications: List<DepositNotification>,
            headerText: String? = null
        ): DepositNotificationDialog {
            val dialog = DepositNotificationDialog()
            val args = Bundle()
            // The list is copied into an ArrayList, because putParcelableArrayList accepts only
            // that type.
            args.putParcelableArrayList(EXTRA_NOTIFICATIONS, ArrayList(notifications))
            args.putString(EXTRA_NOTIFICATION_HEADER, headerText)
            dialog.arguments = args

            return dialog
        }
    }
}
