/*
 * Presents a bottom sheet for choosing a transaction status and type filter, starting from the
 * values passed to newInstance. A start panel shows the current choices. Tapping one swaps in a
 * radio-group panel, and picking an option records its tag, updates the summary and returns to the
 * start panel. After every selection setUpApplyBtn compares the choices with the arguments:
 * unchanged choices turn the button into a plain cancel, while changed ones make it send the tags
 * to the target fragment through onActivityResult.
 */
package com.lanrevex.copytrade.screens.dialogs

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRadioButton
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.screens.base.BaseFragment
import com.lanrevex.copytrade.utils.LocalizationUtils

class SortTransactionBottomDialog : BottomSheetDialogFragment() {

	private var myView: View? = null
	/**
	 * Tag of the checked status button; only selectStatus writes it, and the apply button sends it
	 * as "status".
	 */
	private var selectedStatus: String =
		defaultStatus
	/**
	 * Tag of the checked type button, written only by selectType and sent as "type".
	 */
	private var selectedType: String =
		defaultType

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setStyle(STYLE_NORMAL, R.style.BottomDialogCornerRadius)
	}

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		super.onCreate(savedInstanceState)
		myView = inflater.inflate(R.layout.dialog_sort_history, container, true)

		myView?.findViewById<LinearLayout>(R.id.llSelectStatus)?.setOnClickListener {
			myView?.findViewById<LinearLayout>(R.id.llStartContainer)?.visibility = View.GONE
			myView?.findViewById<LinearLayout>(R.id.llStatusContainer)?.visibility = View.VISIBLE
		}

		myView?.findViewById<LinearLayout>(R.id.llSelectType)?.setOnClickListener {
			myView?.findViewById<LinearLayout>(R.id.llStartContainer)?.visibility = View.GONE
			myView?.findViewById<LinearLayout>(R.id.llTypeContainer)?.visibility = View.VISIBLE
		}

		// Back hides both sub-panels, so either back control restores the start panel whichever
		// sub-panel was open.
		myView?.findViewById<LinearLayout>(R.id.llStatusBack)?.setOnClickListener {
			myView?.findViewById<LinearLayout>(R.id.llStartContainer)?.visibility = View.VISIBLE
			myView?.findViewById<LinearLayout>(R.id.llStatusContainer)?.visibility = View.GONE
			myView?.findViewById<LinearLayout>(R.id.llTypeContainer)?.visibility = View.GONE
		}

		myView?.findViewById<LinearLayout>(R.id.llTypeBack)?.setOnClickListener {
			myView?.findViewById<LinearLayout>(R.id.llStartContainer)?.visibility = View.VISIBLE
			myView?.findViewById<LinearLayout>(R.id.llStatusContainer)?.visibility = View.GONE
			myView?.findViewById<LinearLayout>(R.id.llTypeContainer)?.visibility = View.GONE
		}

		myView?.findViewById<LinearLayout>(R.id.llReset)?.setOnClickListener {
			reset()
		}

		// Radio groups use the direction opposite to the current locale
		myView?.findViewById<RadioGroup>(R.id.rgSortTypeDialog)
			?.layoutDirection = if(!LocalizationUtils.isRTL()) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR

		myView?.findViewById<RadioGroup>(R.id.rgSortStatusDialog)
			?.layoutDirection = if(!LocalizationUtils.isRTL()) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR

		((myView?.findViewById<RadioGroup>(R.id.rgSortTypeDialog))
			?.findViewWithTag<AppCompatRadioButton>(arguments?.getString(
				typeFieldName,
                defaultType
			))!!
			.apply {
				// Preselects the type from the arguments; Bundle.getString with a default returns
				// "all" both when the key is missing and when newInstance stored null. The
				// non-null assertion requires the layout to hold a button tagged with that value.
				selectType(this)
			})

		((myView?.findViewById<RadioGroup>(R.id.rgSortStatusDialog))
			?.findViewWithTag<AppCompatRadioButton>(arguments?.getString(
				statusFieldName,
				defaultStatus
			))!!
			.apply {
				// Same preselection for status, which also defaults to "all" and also requires a
				// button with a matching tag.
				selectStatus(this)
			})

		// Listeners are attached only after preselection, so the initial checks do not trigger the
		// automatic return to the start panel.
		myView?.findViewById<RadioGroup>(R.id.rgSortStatusDialog)
			?.setOnCheckedChangeListener { r, i ->
				selectStatus(r.findViewById(i))
				myView?.findViewById<LinearLayout>(R.id.llStatusBack)?.performClick()
			}

		myView?.findViewById<RadioGroup>(R.id.rgSortTypeDialog)
			?.setOnCheckedChangeListener { r, i ->
				selectType(r.findViewById(i))
				myView?.findViewById<LinearLayout>(R.id.llTypeBack)?.performClick()
			}

		return myView
	}

	/**
	 * Checks the buttons tagged "all" in both groups; because the listeners are attached by then,
	 * a change of checked button also runs the listener, which selects again and clicks back.
	 */
	fun reset() {
		((myView?.findViewById<RadioGroup>(R.id.rgSortTypeDialog))
			?.findViewWithTag<AppCompatRadioButton>(defaultType))!!
			.apply {
				selectType(this)
			}

		((myView?.findViewById<RadioGroup>(R.id.rgSortStatusDialog))
			?.findViewWithTag<AppCompatRadioButton>(defaultStatus))!!
			.apply {
				selectStatus(this)

			}
	}

	override fun onDestroy() {
		super.onDestroy()
	}

	/**
	 * Records the tag, checks the matching button and jumps its drawable to the final state so no
	 * transition animates, then shows the label (tag "rejected" shows R.string.reject) and
	 * refreshes the apply button.
	 */
	private fun selectStatus(view: AppCompatRadioButton) {
		selectedStatus = view.tag.toString()

		myView?.findViewById<RadioGroup>(R.id.rgSortStatusDialog)
			?.findViewWithTag<AppCompatRadioButton>(selectedStatus)
			?.isChecked = true
		myView?.findViewById<RadioGroup>(R.id.rgSortStatusDialog)
			?.jumpDrawablesToCurrentState()
		myView?.findViewById<TextView>(R.id.tvSelectedStatus)?.text = getStatusNameByTag(selectedStatus)

		setUpApplyBtn()
	}

	private fun selectType(view: AppCompatRadioButton) {
		selectedType = view.tag.toString()

		myView?.findViewById<RadioGroup>(R.id.rgSortTypeDialog)
			?.findViewWithTag<AppCompatRadioButton>(selectedType)
			?.isChecked = true
		myView?.findViewById<RadioGroup>(R.id.rgSortTypeDialog)
			?.jumpDrawablesToCurrentState()
		myView?.findViewById<TextView>(R.id.tvSelectedType)?.text = getTypeNameByTag(selectedType)

		setUpApplyBtn()
	}

	/**
	 * Each call replaces the button's click listener. For example, arguments with status "pending"
	 * and no type are compared as "pending" and "all"; selecting "complete" makes them differ, so
	 * the button reads apply_filter and is checked.
	 */
	private fun setUpApplyBtn() {
		if(arguments?.getString(typeFieldName,
                defaultType
            ) == selectedType &&
			arguments?.getString(
				statusFieldName,
                defaultStatus
            ) == selectedStatus) {
			myView?.findViewById<MaterialButton>(R.id.flApplyBtn)?.text = getString(R.string.cancel)
			myView?.findViewById<MaterialButton>(R.id.flApplyBtn)
				?.isChecked = false
			myView?.findViewById<MaterialButton>(R.id.flApplyBtn)
				?.setOnClickListener {
					dismiss()
				}
		} else {
			myView?.findViewById<MaterialButton>(R.id.flApplyBtn)?.text = getString(R.string.apply_filter)
			myView?.findViewById<MaterialButton>(R.id.flApplyBtn)
				?.isChecked = true
			myView?.findViewById<MaterialButton>(R.id.flApplyBtn)?.setOnClickListener {
				val resultIntent = Intent()
				resultIntent.putExtra("status", selectedStatus)
				resultIntent.putExtra("type", selectedType)
				// Delivers the selection with the same request code given to setTargetFragment in
				// newInstance; nothing is delivered when there is no target fragment.
				targetFragment?.onActivityResult(
					REQUEST_ID,
					Activity.RESULT_OK,
					resultIntent
				)
				dismiss()
			}
		}
	}

	/**
	 * Unknown tags fall back to the "all" label, and getTypeNameByTag does the same.
	 */
	private fun getStatusNameByTag(status: String): String {
		return when(status) {
			"pending" -> getString(R.string.pending)
			"rejected"-> getString(R.string.reject)
			"complete" -> getString(R.string.complete)
			"canceled" -> getString(R.string.canceled)
			"all" -> getString(R.string.all)
			else -> getString(R.string.all)
		}
	}

	private fun getTypeNameByTag(type: String): String {
		return when(type) {
			"withdraw" -> getString(R.string.withdrawal)
			"all" -> getString(R.string.all)
			"copytrade" -> getString(R.string.copytrading)
			"deposit" -> getString(R.string.deposit)
			else -> getString(R.string.all)
		}
	}

	/**
	 * Dismisses whenever the fragment pauses, so the sheet does not remain after the screen is
	 * left.
	 */
	override fun onPause() {
		super.onPause()
		dismiss()
	}

	companion object {
		private const val statusFieldName = "activeStatus"
		private const val defaultStatus = "all"
		private const val typeFieldName = "activeType"
		private const val defaultType = "all"
		private const val REQUEST_ID = 1102

		/**
		 * activeType defaults to null, which the getString calls with a default read back as
		 * "all".
		 */
		fun newInstance(
			fragment: BaseFragment,
			activeStatus: String,
			activeType: String? = null
		): SortTransactionBottomDialog {
			val bundle = Bundle()
			bundle.putString(statusFieldName, activeStatus)
			bundle.putString(typeFieldName, activeType)
			val dialog = SortTransactionBottomDialog()
			dialog.arguments = bundle
			dialog.setTargetFragment(fragment, REQUEST_ID)
			return dialog
		}
	}

}
