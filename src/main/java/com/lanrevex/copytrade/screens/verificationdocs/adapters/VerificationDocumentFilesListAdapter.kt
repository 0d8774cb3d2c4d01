/*
 * Binds a document's file slots to rows, reading each slot's picked file and error from maps keyed
 * by the slot's name. The maps are held by reference, so changes made elsewhere appear once the
 * rows are bound again. Every bind sets each view's content, visibility and listener in both
 * branches, because recycled holders keep whatever the previous slot left.
 */
package com.lanrevex.copytrade.screens.verificationdocs.adapters

import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.Document
import com.lanrevex.copytrade.model.FileDoc
import com.lanrevex.copytrade.utils.isImage
import java.io.File

/**
 * One cell per file slot of the document: an empty slot asks for an upload, a filled one shows the
 * picked file (a thumbnail for images, the name otherwise) with a delete button and the slot's error.
 */
class VerificationDocumentFilesListAdapter(
    private val document: Document,
    private val uploadedFiles: HashMap<String, File>,
    private val errors: HashMap<String, String>,
    private val listener: VerificationDocumentsListAdapter.VerificationDocumentsListListener
) : RecyclerView.Adapter<VerificationDocumentFilesListAdapter.ViewHolder>() {

    /**
     * Views are looked up once per holder and reused on every bind.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvFileLabel: TextView = view.findViewById(R.id.tvFileLabel)
        val flFileUpload: View = view.findViewById(R.id.flFileUpload)
        val ivFilePreview: ImageView = view.findViewById(R.id.ivFilePreview)
        val tvFileName: TextView = view.findViewById(R.id.tvFileName)
        val btnFileDelete: ImageButton = view.findViewById(R.id.btnFileDelete)
        val tvFileError: TextView = view.findViewById(R.id.tvFileError)
    }

    override fun getItemCount(): Int = document.files.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_verification_document_file, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val fileDoc: FileDoc = document.files[position]
        val file = uploadedFiles[fileDoc.name]

        holder.tvFileLabel.text = fileDoc.label
        // The upload area stays clickable in both states.
        holder.flFileUpload.setOnClickListener { listener.onClickDocumentUpload(fileDoc) }

        if (file == null) {
            // Clears a thumbnail a recycled holder may still show.
            holder.ivFilePreview.setImageDrawable(null)
            holder.tvFileName.text = holder.itemView.context.getString(R.string.upload)
            holder.tvFileName.visibility = View.VISIBLE
            holder.btnFileDelete.visibility = View.GONE
            // Drops the old delete listener so the hidden button keeps no earlier slot.
            holder.btnFileDelete.setOnClickListener(null)
        } else {
            if (file.isImage()) {
                // Decoded at a quarter of each side, one sixteenth of the pixels, so a 4000 x 3000
                // photo becomes 1000 x 750. A file that fails to decode yields null and an empty
                // preview.
                holder.ivFilePreview.setImageBitmap(
                    BitmapFactory.decodeFile(file.path, BitmapFactory.Options().apply { inSampleSize = 4 })
                )
                // The name's old text stays; it is only hidden.
                holder.tvFileName.visibility = View.GONE
            } else {
                holder.ivFilePreview.setImageDrawable(null)
                holder.tvFileName.text = file.name
                holder.tvFileName.visibility = View.VISIBLE
            }
            holder.btnFileDelete.visibility = View.VISIBLE
            holder.btnFileDelete.setOnClickListener { listener.onClickDocumentDelete(fileDoc) }
        }

        val error = errors[fileDoc.name]
        holder.tvFileError.text = error
        // Null and empty errors both hide the line.
        holder.tvFileError.visibility = if (error.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
