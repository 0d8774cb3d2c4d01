/*
 * Shows a bottom sheet that lists internal-transfer history filters with one marked as selected,
 * and reports the chosen filter through a callback. newInstance puts the list and the current
 * selection on the instance before it is shown. onViewCreated hands them to a FilterAdapter, whose
 * selections go to filterSelected, which calls onFilterSelected and closes the sheet. The sheet
 * opens fully expanded.
 */
package com.lanrevex.copytrade.screens.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.internal.InternalHistoryAvailableFilters
import com.lanrevex.copytrade.screens.internaltransfer.adapter.FilterAdapter

class InternalTransferFiltersBottomDialog : BottomSheetDialogFragment() {
    /**
     * These are plain properties rather than fragment arguments, so they hold values only when set
     * on this instance before its view is created; onViewCreated checks both.
     */
    lateinit var filters: List<InternalHistoryAvailableFilters.Filter>
    lateinit var selectedFilter: InternalHistoryAvailableFilters.Filter
    /**
     * Nullable: with no listener set, a pick still closes the sheet.
     */
    var onFilterSelected: ((InternalHistoryAvailableFilters.Filter) -> Unit)? = null

    /**
     * Lazy, so the adapter is built on first use in onViewCreated; it gets filterSelected as its
     * selection callback.
     */
    private val filterAdapter by lazy {
        FilterAdapter(::filterSelected)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // Open the sheet fully expanded once it is shown
        dialog.setOnShowListener { dialogInterface ->
            val bottomSheetDialog = dialogInterface as BottomSheetDialog
            val bottomSheetInternal =
                bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet)
            // If the view is not found, nothing changes and the sheet keeps its default state.
            bottomSheetInternal?.let {
                val behavior = BottomSheetBehavior.from(it)
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }

        return dialog
    }


    private fun filterSelected(selected: InternalHistoryAvailableFilters.Filter) {
        // The listener gets the pick first, and dismiss then closes the sheet, in that order for
        // every selection.
        onFilterSelected?.invoke(selected)
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applies the rounded-corner theme; it has to be set here, before onCreateDialog builds
        // the dialog.
        setStyle(
            BottomSheetDialogFragment.STYLE_NORMAL,
            R.style.BottomDialogCornerRadius
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_internal_transfer_filters, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.recycler_view_filters).run {
            layoutManager = LinearLayoutManager(context)
            adapter = filterAdapter
        }

        // A missing or empty filter list closes the sheet at once. The adapter is already attached
        // but gets no items.
        if (!::filters.isInitialized || !::selectedFilter.isInitialized || filters.isEmpty()) {
            dismiss()
            return
        }

        // The selected item is assigned before setItems, so it is already in place when the list
        // is handed over.
        filterAdapter.selectedItem = selectedFilter
        filterAdapter.setItems(filters)
    }

    companion object {
        /**
         * Builds the sheet with its list and selection already set; the caller still assigns
         * onFilterSelected and shows it.
         */
        fun newInstance(
            allFilt: List<InternalHistoryAvailableFilters.Filter>,
            selectedFilt: InternalHistoryAvailableFilters.Filter,
        ): InternalTransferFiltersBottomDialog {
            return InternalTransferFiltersBottomDialog().apply {
                filters = allFilt
                selectedFilter = selectedFilt
            }
        }
    }
}
