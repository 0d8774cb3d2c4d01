/*
 * Shows a confirmation dialog before copying resumes. newInstance packs the funds figures and the
 * balance-keeper value into the arguments bundle, and onCreateView reads them back to fill three
 * labels. OK dismisses and then notifies the callback, while cancel only dismisses.
 */
package com.lanrevex.copytrade.screens.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.screens.base.BaseDialog

class ResumeCopingDialog : BaseDialog() {

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		super.onCreate(savedInstanceState)
		val view = inflater.inflate(R.layout.dialog_resume_coping, container, false)
		val args = arguments

		// The displayed percentage is 100 minus the stored value: balanceKeeper 30 shows 70, and
		// when arguments is null the fallback 100 shows 0.
		view.findViewById<TextView>(R.id.tvBalanceKeeper).text = String.format(
			getString(R.string.balance_keeper_will_protect),
			(100 - (args?.getInt("balanceKeeper")?: 100)).toString()
		)

		// Amounts are shown with two decimals, so 12.5 becomes $12.50; the keys read here are the
		// literal values of the companion constants.
		view.findViewById<TextView>(R.id.tvCurrent).text = String.format("$%.2f", args?.getFloat("personalFunds"))
		view.findViewById<TextView>(R.id.tvProtected).text = String.format("$%.2f", args?.getFloat("keepBalance"))

		view.findViewById<FrameLayout>(R.id.flBtnDialogCancel).setOnClickListener {
			dismiss()
		}

		view.findViewById<FrameLayout>(R.id.flBtnDialogOk).setOnClickListener {
			dismiss()
			// The result passed is null, so the callback only learns that the user confirmed.
			dialogCallback?.dialogResult(null)
		}

		return view
	}

	companion object {
		/**
		 * Create the dialog.
		 *
		 * @param listener callback listener
		 */
		fun newInstance(
			listener: DialogCallback? = null,
			personalFunds: Float = .0f,
			keepBalance: Float = .0f,
			balanceKeeper: Int = 0
		): ResumeCopingDialog {
			val args = Bundle()
			args.putFloat(PERSONAL_FUNDS, personalFunds)
			args.putFloat(KEEP_BALANCE, keepBalance)
			args.putInt(BALANCE_KEEPER, balanceKeeper)

			val dialog = ResumeCopingDialog()

			dialog.arguments = args
			dialog.dialogCallback = listener

			return dialog
		}

		private const val PERSONAL_FUNDS = "personalFunds"
		private const val KEEP_BALANCE = "keepBalance"
		private const val BALANCE_KEEPER = "balanceKeeper"
	}
}
