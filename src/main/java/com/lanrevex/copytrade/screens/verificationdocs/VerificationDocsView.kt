/*
 * Declares the callbacks a presenter uses to drive the document verification screen. They cover
 * listing documents, upload progress, the pending, rejected and tips states, error messages, and
 * enabling or disabling submission. The interface holds no logic of its own, so choosing which
 * state to show is left to whoever calls it.
 */
package com.lanrevex.copytrade.screens.verificationdocs

import com.lanrevex.copytrade.model.Document
import com.lanrevex.copytrade.model.DocumentList
import com.lanrevex.copytrade.screens.base.BaseView

import java.io.File
import java.util.HashMap
import java.util.LinkedHashMap

interface VerificationDocsView : BaseView {

    fun showDocuments(scrollToBottom: Boolean = false)

    fun showError(message: String)

    fun showUpdatedProgressBar(progress: Int)

    fun showFailedVerification(rejectReason: String)

    fun showTipsVerification()

    fun showUploading()

    fun showPending()

    fun updateDocuments()

    fun showPendingNotifyBlock(pendingTimeMessage: String)

    fun showPendingDefaultBlock(pendingTimeMessage: String)

    fun enableSubmit()

    fun disableSubmit()

    /**
     * Document settings arrive as a LinkedHashMap, so iterating them keeps their insertion order.
     * The other three maps are plain HashMaps and promise no order.
     */
    fun renderDocumentsForUpload(
        documentSettings: LinkedHashMap<String, DocumentList>,
        selectedDocuments: HashMap<String, Document>,
        uploadedFiles: HashMap<String, File>,
        errors: HashMap<String, String>
    )

    fun needToShowRejectedInstructions(show: Boolean)
}
