/*
 * Binds one row per DocumentList of a verification flow, in the insertion order of documentsList.
 * Each row shows either an approved block or an upload block. The upload block has an optional
 * document-type dropdown, a nested grid of file slots driven by
 * VerificationDocumentFilesListAdapter, and an optional example image with requirement texts. The
 * selectedDocuments, uploadedFiles and errors maps are only read here, and the rows reflect their
 * current contents each time they are bound. Type choices and file actions are reported through
 * the listener.
 */
package com.lanrevex.copytrade.screens.verificationdocs.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputLayout
import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.di.DataManager
import com.lanrevex.copytrade.model.Document
import com.lanrevex.copytrade.model.DocumentList
import com.lanrevex.copytrade.model.FileDoc
import com.lanrevex.copytrade.utils.AnalyticsUtils
import com.lanrevex.copytrade.utils.getMimeType
import com.lanrevex.copytrade.utils.getViewsByTag
import com.lanrevex.copytrade.utils.loadCoil
import java.io.File

/**
 * selectedDocuments is keyed by DocumentList.type, and uploadedFiles is keyed by file name. errors
 * and listener are handed unchanged to each nested file adapter.
 */
class VerificationDocumentsListAdapter(
    private val documentsList: LinkedHashMap<String, DocumentList>,
    private val selectedDocuments: HashMap<String, Document>,
    private val uploadedFiles: HashMap<String, File>,
    private val errors: HashMap<String, String>,
    private val listener: VerificationDocumentsListListener,
    private val activity: FragmentActivity,
    private val dataManager: DataManager,
) : RecyclerView.Adapter<VerificationDocumentsListAdapter.ViewHolder>() {

    /**
     * Lookups typed as nullable cover views that item_verification_document may not contain, and
     * every use of them is null-safe.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        val llDocumentsUploadWrapper = view.findViewById<LinearLayout>(R.id.llDocumentsUploadWrapper)
        val llRequirementsWrapper = view.findViewById<LinearLayout?>(R.id.llRequirementsWrapper)
        val ilDocumentType = view.findViewById<TextInputLayout>(R.id.ilDocumentType)
        val llDocumentsApprovedWrapper = view.findViewById<LinearLayout>(R.id.llDocumentsApprovedWrapper)
        /**
         * Every view carrying this tag is collected and later cast to TextView, so all of them
         * receive the same text.
         */
        val tvDocumentTitle: ArrayList<View> = (view as ViewGroup).getViewsByTag("tvDocumentTitle")
        val tvDocumentDescription: ArrayList<View> = (view as ViewGroup).getViewsByTag("tvDocumentDescription")
        val rcDocumentFilesContainer = view.findViewById<RecyclerView>(R.id.rcDocumentFilesContainer)
        val llDocumentNoticeWrapper = view.findViewById<LinearLayout>(R.id.llDocumentNoticeWrapper)
        val tvPositiveTxt = view.findViewById<TextView?>(R.id.positiveTxt)
        val tvNegativeTxt = view.findViewById<TextView?>(R.id.negativeTxt)
        val ivDocument = view.findViewById<ImageView?>(R.id.ivDocument)
        val cardDescription = view.findViewById<TextView?>(R.id.cardDescription)
        val llDocumentExampleWrapper = view.findViewById<LinearLayout?>(R.id.llDocumentExampleWrapper)
        override fun onClick(v: View) {}
    }

    /**
     * The same listener instance is passed into the nested file adapters, which are the place
     * where upload and delete can be triggered; onClickDocumentType is called from the dropdown
     * here.
     */
    interface VerificationDocumentsListListener {
        fun onClickDocumentUpload(fileDoc: FileDoc)
        fun onClickDocumentDelete(fileDoc: FileDoc)
        fun onClickDocumentType(documentListType: String, document: Document)
    }

    override fun getItemCount(): Int = documentsList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_verification_document, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The map values are copied into a list on every bind, so position follows LinkedHashMap
        // insertion order.
        val documentList = documentsList.values.toList()[position]

        holder.tvDocumentTitle.forEach {
            // A number prefix is added only when there are several lists, for example position 0
            // with title "ID" gives "1. ID".
            if (documentsList.size > 1)
                (it as TextView).text = "${position + 1}. ${documentList.documentsTitle}"
            else
                (it as TextView).text = documentList.documentsTitle
        }

        if (!documentList.isApproved) {
            showDocumentForUpload(holder, documentList)
            // Only the last row, when it is pending, gets its upload wrapper's bottom margin set
            // to 0.
            if (position + 1 == itemCount) {
                val params = holder.llDocumentsUploadWrapper.layoutParams as LinearLayout.LayoutParams
                params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, 0)
                holder.llDocumentsUploadWrapper.layoutParams = params
            }
        } else {
            showApprovedDocument(holder, position)
        }
    }

    private fun showApprovedDocument(holder: ViewHolder, position: Int) {
        // The following row decides the spacing. An approved row followed by another approved row
        // gets no bottom padding, so the two stack. Otherwise it gets 20dp, which is 40px at
        // density 2.
        val next = documentsList.values.toList().getOrNull(position + 1)
        val density = App.context.resources.displayMetrics.density
        val padding = (20 * density).toInt()

        holder.llDocumentsUploadWrapper.visibility = View.GONE
        holder.llDocumentsApprovedWrapper.visibility = View.VISIBLE
        holder.llDocumentsApprovedWrapper.setPadding(0, padding, 0, if (next != null && next.isApproved) 0 else padding)
        // A 16dp bottom margin separates an approved row from a pending one that comes after it.
        if (next != null && !next.isApproved) {
            val params = holder.llDocumentsApprovedWrapper.layoutParams as LinearLayout.LayoutParams
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, (16 * density).toInt())
            holder.llDocumentsApprovedWrapper.layoutParams = params
        }
    }

    private fun showDocumentForUpload(holder: ViewHolder, documentList: DocumentList) {
        holder.llDocumentsUploadWrapper.visibility = View.VISIBLE
        holder.llDocumentsApprovedWrapper.visibility = View.GONE

        // The dropdown appears only when there is more than one document option. With a single
        // option, the whole row containing ilDocumentType is hidden.
        if (documentList.documents.size > 1) {
            val selectedDocument = selectedDocuments[documentList.type]
            // indexOf returns -1 when there is no selection for this type or when the selection is
            // not in the list, and initializeDocumentTypeDropdown turns -1 into 0.
            val index = documentList.documents.indexOf(selectedDocument)
            initializeDocumentTypeDropdown(holder, documentList, index)
        } else {
            val parent = holder.ilDocumentType.parent as LinearLayout
            parent.visibility = View.GONE
        }

        // With several options and a stored selection, the dropdown has already rendered the
        // chosen document, so this renders it again. With a single option and no stored selection,
        // no file grid is set up in this bind.
        if (selectedDocuments[documentList.type] != null) {
            val selectedDocument = selectedDocuments[documentList.type]!!
            selectDocumentType(holder, selectedDocument, documentList)
        }
    }

    private fun initializeDocumentTypeDropdown(holder: ViewHolder, documentList: DocumentList, selectedIndex: Int = 0) {
        // A negative index falls back to the first document, so documents must not be empty.
        val index = if (selectedIndex < 0) 0 else selectedIndex
        val selected = documentList.documents[index]
        val parent = holder.ilDocumentType.parent as LinearLayout
        parent.visibility = View.VISIBLE

        val field = holder.ilDocumentType.editText as MaterialAutoCompleteTextView
        val types: ArrayList<String> = arrayListOf()
        types.addAll(documentList.documents.map { it.label })
        val adapter = ArrayAdapter(field.context, R.layout.item_spinner, types)
        field.setAdapter(adapter)

        // Passing false keeps the text change from filtering the adapter, so every label stays in
        // the popup.
        field.setText(selected.label, false)

        selectDocumentType(holder, selected, documentList)
        field.onItemClickListener =
            AdapterView.OnItemClickListener { _: AdapterView<*>, _: View, position: Int, _: Long ->
                val newDocType = documentList.documents[position]
                val prevDocType = selectedDocuments[newDocType.type]
                // The previous id becomes "" when nothing was selected for this type or when the
                // selected document has a null id.
                val prevDocumentId = if(prevDocType != null && prevDocType.id != null) {
                    prevDocType.id
                } else {
                    ""
                }
                // The row is redrawn locally before the listener is told, and this code does not
                // update selectedDocuments.
                selectDocumentType(holder, newDocType, documentList)
                listener.onClickDocumentType(documentList.type, newDocType)
                // Focus is cleared 50 ms later, after the item click has been processed.
                field.postDelayed({ field.clearFocus() }, 50)
                AnalyticsUtils.trackCommonEvent("verification_document_selected", hashMapOf(
                    "submit_id" to dataManager.verificationSubmitId,
                    "document_id" to newDocType.id,
                    "prev_document_id" to prevDocumentId
                ))
            }
    }

    /**
     * The grid uses 2 columns when a document has more than one file slot, unless an uploaded PDF
     * is present with only one file uploaded. For example, 2 slots with one uploaded PDF give 1
     * column, 2 slots with two uploads including a PDF give 2, and 1 slot always gives 1.
     * return@forEach only skips to the next element, so the loop always runs to the end.
     */
    protected fun getFilesGridSize(document: Document): Int {
        val uploadedCount = document.files.filter { uploadedFiles.containsKey(it.name) }.size
        var containsPdf = false
        document.files.forEach {
            if (uploadedFiles[it.name]?.getMimeType() == "application/pdf") {
                containsPdf = true
                return@forEach
            }
        }

        return if (document.files.size > 1 && (!containsPdf || uploadedCount > 1)) 2
        else 1
    }

    private fun selectDocumentType(holder: ViewHolder, document: Document, documentList: DocumentList) {
        // The notice is shown only when cardTitle is not empty. If no view carries the description
        // tag, its visibility is left unchanged, and renderDocumentExample may override it
        // afterwards.
        holder.tvDocumentDescription.forEach {
            if (document.cardTitle.isEmpty()) {
                holder.llDocumentNoticeWrapper.visibility = View.GONE
            } else {
                holder.llDocumentNoticeWrapper.visibility = View.VISIBLE
                (it as TextView).text = document.cardTitle
            }
        }

        var containsPdf = false
        val uploadedCount = document.files.filter { uploadedFiles.containsKey(it.name) }.size
        document.files.forEach {
            if (uploadedFiles[it.name]?.getMimeType() == "application/pdf") {
                containsPdf = true
                return@forEach
            }
        }
        val metrics = App.context.resources.displayMetrics
        // The width is converted to dp. At 360dp or wider, a vertical grid with getFilesGridSize
        // columns is used. Narrower screens get a single-row horizontal list.
        val width = metrics.widthPixels / metrics.density
        with(holder.rcDocumentFilesContainer) {
            layoutManager = if (width >= 360) {
                val size = getFilesGridSize(document)
                GridLayoutManager(App.context, size)
            } else {
                GridLayoutManager(App.context, 1, GridLayoutManager.HORIZONTAL, false)
            }
            // A new nested adapter is created on every selection and shares the same maps, so file
            // slots reflect the current uploads and errors.
            adapter = VerificationDocumentFilesListAdapter(
                document,
                uploadedFiles,
                errors,
                listener
            )
        }

        renderDocumentExample(holder, document, documentList)
    }

    private fun renderDocumentExample(holder: ViewHolder, document: Document, documentList: DocumentList) {
        // Skip if card image URL is not specified
        if (document.cardImageUrl.isNullOrEmpty()) {
            // Without an image, the notice is forced visible even when selectDocumentType hid it
            // because cardTitle was empty.
            holder.llDocumentExampleWrapper?.visibility = View.GONE
            holder.llRequirementsWrapper?.visibility = View.GONE
            holder.llDocumentNoticeWrapper.visibility = View.VISIBLE
            return
        } else {

            // Render card description
            if (document.cardDescription != null) {
                // A non-null but empty cardDescription still leaves the view visible.
                holder.cardDescription?.text = document.cardDescription
                holder.cardDescription?.visibility = View.VISIBLE
            } else {
                holder.cardDescription?.visibility = View.GONE
            }

            // Render document example
            try {
                // Any exception thrown while starting the image load is swallowed, and
                // R.drawable.ic_document_placeholder is the placeholder handed to loadCoil.
                holder.ivDocument?.loadCoil(
                    document.cardImageUrl,
                    false,
                    R.drawable.ic_document_placeholder
                )
            } catch (e: Exception) {
            }

            holder.tvPositiveTxt?.text = documentList.positiveRequirements
            holder.tvNegativeTxt?.text = documentList.negativeRequirements

            holder.llDocumentExampleWrapper?.visibility = View.VISIBLE
            // The example block and the notice are shown in turn and never together.
            holder.llDocumentNoticeWrapper.visibility = View.GONE
            holder.llRequirementsWrapper?.visibility = View.VISIBLE
        }
    }
}
