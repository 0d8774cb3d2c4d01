/*
 * Drives a document-verification upload screen. It loads document settings, picks a default
 * document for each unapproved list, lets the user capture or pick a file for each file slot, and
 * validates and stores those files. It then submits them with upload progress. The state is shared
 * across methods: config stays null until settings load, and most methods return early while it is
 * null. selectedDocumentTypes holds one Document per list type, uploadedFiles holds files keyed by
 * slot name, and errors holds server messages keyed by slot name. Most changes to this state end
 * with a view refresh and checkSubmitBtn, so the submit button follows isAllDocumentsAreValid. A
 * submit id kept in dataManager links the analytics events of one attempt; it is regenerated on
 * init and on every submit.
 */
package com.lanrevex.copytrade.screens.verificationdocs

import android.content.Intent
import android.net.Uri
import android.os.Environment
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.data.network.customs.ProgressListener
import com.lanrevex.copytrade.model.CameraType
import com.lanrevex.copytrade.model.Document
import com.lanrevex.copytrade.model.DocumentSettings
import com.lanrevex.copytrade.model.FileDoc
import com.lanrevex.copytrade.model.ServerError
import com.lanrevex.copytrade.screens.base.BaseFragment
import com.lanrevex.copytrade.screens.base.BasePresenter
import com.lanrevex.copytrade.utils.AnalyticsUtils
import com.lanrevex.copytrade.utils.convertIntentToFile
import com.lanrevex.copytrade.utils.convertBitmapToFile
import com.lanrevex.copytrade.utils.convertToObject
import com.lanrevex.copytrade.utils.getDocumentPickerIntent
import com.lanrevex.copytrade.utils.getMimeType
import com.lanrevex.copytrade.utils.isImage
import com.lanrevex.copytrade.utils.isPhotoPermissionsDenied
import com.lanrevex.copytrade.utils.resizedPropBitmap
import com.lanrevex.copytrade.utils.rotateImageIfRequired
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException

class VerificationPresenter : BasePresenter<VerificationDocsView>() {

    /**
     * Set only by a successful fetchDocumentSettings; request-code, document and MIME lookups all
     * go through it.
     */
    internal var config: DocumentSettings? = null
    /**
     * Capture target path handed to the picker intent; rebuilt on every takePhoto call.
     */
    private var pictureImagePath: String? = null
    /**
     * Keyed by document list type, the key of config.documentSettings; the value is the Document
     * currently chosen for that list, and insertion order is kept.
     */
    private val selectedDocumentTypes = LinkedHashMap<String, Document>()
    /**
     * Keyed by FileDoc name. Files removed through deleteFile, handleClickDocumentType or
     * deleteAllFiles are also deleted from disk.
     */
    internal var uploadedFiles = HashMap<String, File>()
    /**
     * Per-slot server validation messages; reset to an empty map after a successful upload and
     * filled from parsed field errors after a failed one.
     */
    private var errors = HashMap<String, String>()

    /**
     * The submit id is created before any event is tracked. With nothing selected yet,
     * isAllDocumentsAreValid returns true, so submit starts enabled until settings arrive.
     */
    override fun init() {
        generateSubmitId()
        checkSubmitBtn()

        fetchDocumentSettings()
    }

    /**
     * The picker closed without a result, so the slots are re-rendered.
     */
    fun handleImagePickedCanceled() {
        view?.updateDocuments()
        checkSubmitBtn()
    }

    /**
     * Runs on the Default dispatcher because of file conversion and bitmap work; view calls switch
     * to Main. It returns without refreshing the view when the request code maps to no slot, the
     * config is missing or no file was produced.
     */
    fun imagePicked(requestCode: Int, data: Intent?) {
        GlobalScope.launch(Dispatchers.Default) {
            val file = data?.convertIntentToFile()

            val fileDocName: String = config?.getFileDocNameByRequestCode(requestCode) ?: return@launch
            val document: Document = config?.getDocumentByFileDocName((fileDocName)) ?: return@launch
            if (file == null) return@launch

            AnalyticsUtils.trackCommonEvent(
                eventName = "verification_file_selected",
                rawParams = hashMapOf(
                    "submit_id" to dataManager.verificationSubmitId,
                    "document_id" to document.id,
                    "file_extension" to file.extension,
                    "source" to (data?.getStringExtra("extra_file_source") ?: ""),
                    "file_type" to (data?.getStringExtra("extra_file_type") ?: ""),
                    "type" to fileDocName
                )
            )

            // Duplicates are detected against the paths of files already stored in any slot.
            val validator = VerificationFileValidator(
                file = file,
                allowedMimeTypes = document.uploadFileMimeTypeMap,
                uniqueFilePaths = uploadedFiles.values.map { it.path }
            )

            if (validator.isValid()) {
                file.let { uploadedFile ->
                    uploadedFiles[fileDocName] = if (uploadedFile.isImage()) {
                        rotateImageIfRequired(uploadedFile.absolutePath, Uri.fromFile(uploadedFile))
                            .resizedPropBitmap()
                            .convertBitmapToFile(uploadedFile.name, uploadedFile.getMimeType())
                    } else uploadedFile

                }

            } else {
                // Maps each validation error kind to an analytics event name; any other kind
                // yields null and nothing is tracked.
                val errorEvent = when (validator.error) {
                    is FileValidationError.InvalidFormat -> "verification_file_select_size_or_ext_error"
                    is FileValidationError.InvalidName -> "verification_file_select_name_error"
                    is FileValidationError.Duplicate -> "verification_file_select_duplicate"
                    else -> null
                }
                errorEvent?.let {
                    AnalyticsUtils.trackCommonEvent(
                        eventName = it,
                        rawParams = hashMapOf(
                            "submit_id" to dataManager.verificationSubmitId,
                            "document_id" to document.id,
                            "type" to fileDocName,
                            "file_size" to file.length() / 1_048_576.toDouble(),
                            "file_name" to file.name,
                            "file_extension" to file.extension,
                            "error_type" to it
                        )
                    )
                }

                validator.error?.let { error ->
                    withContext(Dispatchers.Main) { view?.showError(error.message) }
                    // A duplicate has the same path as a file already stored, so deleting it would
                    // remove that stored upload.
                    if (error !is FileValidationError.Duplicate) {
                        file.delete()
                    }
                }
            }

            // Runs for both valid and rejected files, so the list and button state always follow a
            // pick.
            withContext(Dispatchers.Main) {
                view?.updateDocuments()
                checkSubmitBtn()
            }
        }
    }

    /**
     * Needs a loaded config to map the slot to a request code. It builds the capture path and
     * camera options, then opens the picker for a result.
     */
    fun takePhoto(
        activity: AppCompatActivity,
        fragment: BaseFragment,
        fileDoc: FileDoc
    ) {
        val requestCode = config?.getRequestCodeForFileDoc(fileDoc) ?: return

        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(Date())
        // For example, request code 7 gives "7" followed by the formatted current time and ".jpg".
        val pictureName = requestCode.toString() + timeStamp + ".jpg"
        val root = App.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        pictureImagePath = "${root?.getAbsolutePath()}/$pictureName"

        val document = config?.getDocumentByFileDocName(fileDoc.name)

        val documentList = config?.getDocumentListByFileDocName(fileDoc.name)
        // Acceptance conditions are always passed. The front-camera keys are set only for FRONT
        // lists; any missing key is read as null by the casts below.
        val args = hashMapOf<String, Any>(
            "extra_check_photo_text" to
                    (document?.documentAcceptanceConditions ?: arrayListOf())
        )
        if (documentList?.cameraType == CameraType.FRONT){
            args.apply {
                set("extra_camera_type", "front")
                set("extra_camera_capture", "")
                set("extra_allow_document_picking", false)
                set("extra_show_tips_for_documents", false)
                set("extra_allow_camera_flip", true)
                set("document", "")
            }
        }

        // The request code identifies which slot the upload was started for.
        AnalyticsUtils.trackCommonEvent("verification_upload_clicked", hashMapOf("type" to requestCode))

        activity.getDocumentPickerIntent(
            requestCode,
            pictureImagePath,
            getAllowedMimeTypes(requestCode).toTypedArray(),
            cameraType = args["extra_camera_type"] as String?,
            cameraCapture = args["extra_camera_capture"] as String?,
            checkPhotoText = (args["extra_check_photo_text"] as? ArrayList<*>)
                ?.map { it as String }
                ?.toTypedArray(),
            allowDocumentPicking = args["extra_allow_document_picking"] as Boolean?,
            showTipsForDocuments = args["extra_show_tips_for_documents"] as Boolean?,
            showCameraFlip = args["extra_allow_camera_flip"] as Boolean?,
            frameType = args["document"] as String?
        )?.let { intent ->
            fragment.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * The analytics values are read before the file is removed, so the extension is still known.
     */
    fun deleteFile(fileDoc: FileDoc) {
        val file = uploadedFiles[fileDoc.name]
        val fileType = config?.getDocumentByFileDocName(fileDoc.name)?.id ?: ""
        val fileExtension = file?.extension ?: ""
        AnalyticsUtils.trackCommonEvent(
            eventName = "verification_file_deleted",
            rawParams = hashMapOf(
                "submit_id" to dataManager.verificationSubmitId,
                "type" to fileDoc.name,
                "document_id" to fileType,
                "file_extension" to fileExtension
            )
        )

        // Clears the file on disk, its slot entry and any server error shown for that slot.
        uploadedFiles[fileDoc.name]?.delete()
        uploadedFiles.remove(fileDoc.name)
        errors.remove(fileDoc.name)
        view?.updateDocuments()
        checkSubmitBtn()
    }

    /**
     * Acts only while a request is pending, and picks the block by whether notifications are
     * enabled.
     */
    fun checkNotificationEnabled() {
        if (dataManager.verificationRequestPending) {
            if (NotificationManagerCompat.from(App.context).areNotificationsEnabled()) {
                view?.showPendingDefaultBlock(dataManager.verificationRequestPendingTimeMessage)
            } else {
                view?.showPendingNotifyBlock(dataManager.verificationRequestPendingTimeMessage)
            }
        }
    }

    fun sendSubmit() {

        // The files map is uploadedFiles itself; types maps each selected document's type to its
        // id.
        val (files, types) = prepareFileForUpload()

        val documentIds = selectedDocumentTypes.values.map { it.id }

        val progressListener = object : ProgressListener {
            override fun update(bytesWritten: Long, contentLength: Long) {
                (100 * bytesWritten / contentLength).let{
                    view?.showUpdatedProgressBar(it.toInt())
                }
            }
        }

        // Marked pending before the upload starts; the error path sets it back to false.
        dataManager.verificationRequestPending = true
        view?.showUploading()

        // The current id tags every event of this attempt, and a fresh id is generated for the
        // next one.
        val submitId = dataManager.verificationSubmitId
        generateSubmitId()

        AnalyticsUtils.trackCommonEvent(
            eventName = "verification_submit_pressed",
            rawParams = hashMapOf(
                "submit_id" to submitId,
                "documents_id" to documentIds,
                "types" to types.values
            )
        )

        baseApi.verificationDoUpload(types, files, progressListener)
            .subscribe({
                // A successful upload clears the field errors.
                errors = HashMap()
            }, { throwable ->
                val errors = ArrayList<String?>()
                // A status code is present only for HTTP failures.
                val errorCode = if (throwable is HttpException) "${throwable.code()}" else ""
                try {
                    val serverError: ServerError? = throwable.convertToObject()
                    val errorMessage = serverError?.error
                    // A top-level message takes precedence. Otherwise the per-field map is used,
                    // keeping the first message per field.
                    if (errorMessage != null) {
                        view?.showError(errorMessage)
                        errors.add(errorMessage)
                    } else {
                        // When serverError or its errors is null, this cast throws and the catch
                        // shows the default message.
                        val parsedError = serverError?.errors?.mapValues { entry ->
                            //just take first error if multiple
                            (entry.value as ArrayList<*>).getOrNull(0)
                        } as Map<String, String>

                        // Merged into the map that renderDocumentsForUpload shows next to each
                        // slot.
                        this.errors.putAll(parsedError)
                        errors.addAll(parsedError.values)
                    }

                } catch (error: Exception) {
                    // Any parsing failure falls back to the generic error string.
                    App.context.getString(R.string.default_error).let {
                        view?.showError(it)
                        errors.add(it)
                    }
                }

                AnalyticsUtils.trackCommonEvent(
                    eventName = "verification_submit_error",
                    rawParams = hashMapOf(
                        "submit_id" to submitId,
                        "documents_id" to documentIds,
                        "types" to types.values,
                        "errors" to errors,
                        "error_code" to errorCode
                    )
                )

                // Returns the user to the document list so they can retry.
                dataManager.verificationRequestPending = false
                view?.showDocuments(true)
                view?.updateDocuments()
            }) {
                // On completion the pending screen is shown and the local copies are deleted.
                AnalyticsUtils.trackCommonEvent(
                    eventName = "verification_submit_success",
                    rawParams = hashMapOf(
                        "submit_id" to submitId,
                        "documents_id" to documentIds,
                        "types" to types.values
                    )
                )

                view?.showPending()
                deleteAllFiles()
            }
    }

    /**
     * After this, every view?. call in the presenter does nothing.
     */
    fun disconnect() {
        view = null
    }

    fun handleRequestPermissionsResult(
        activity: AppCompatActivity,
        fragment: BaseFragment,
        requestCode: Int
    ) {
        // Maps the permission request back to its slot through the same request code used in
        // takePhoto.
        val fileDocName = config?.getFileDocNameByRequestCode(requestCode)

        if (activity.isPhotoPermissionsDenied()) {
            view?.showError(App.context.getString(R.string.no_permission))
            view?.updateDocuments()
        } else {
            val files = config?.getDocumentByFileDocName(fileDocName ?: "")?.files
            if (files != null) {
                // single requires exactly one FileDoc with this name in the document.
                val file = files.single { it.name == fileDocName }
                takePhoto(activity, fragment, file)
            }
        }
    }

    fun handleClickDocumentType(
        documentListType: String,
        document: Document
    ) {

        // Switching the document for a list first discards the files uploaded for the previous
        // document's slots. Selecting the same document again also clears them.
        selectedDocumentTypes[documentListType]
            ?.files
            ?.forEach { file ->
                uploadedFiles[file.name]?.apply { delete() }
                uploadedFiles.remove(file.name)
            }

        selectedDocumentTypes[documentListType] = document

        checkSubmitBtn()
    }

    private fun deleteAllFiles() {
        // Runs after a successful submit; a new empty map replaces the old one, while the
        // selections and errors are re-rendered unchanged.
        uploadedFiles.values.forEach { it.delete() }
        uploadedFiles = HashMap()
        view?.renderDocumentsForUpload(
            config?.documentSettings ?: LinkedHashMap(),
            selectedDocumentTypes,
            uploadedFiles,
            errors
        )
        checkSubmitBtn()
    }


//CONFIG /////////////////////////////////////////////////////////////////////////////////////////
    private fun setDefaultSelectedDocuments() {
        // Every list not yet approved gets its first document selected, overwriting any earlier
        // choice for that list.
        val documentListMap = config?.documentSettings
        documentListMap?.run {
            forEach { (type, documentList) ->
                if (!documentList.isApproved) {
                    selectedDocumentTypes[type] = documentList.documents.first()
                }
            }
        }
    }

    /**
     * A selected document is complete when every slot has a file or any slot holds a PDF. For
     * example, with front and back slots, a PDF in front alone is valid, but a JPEG in front alone
     * is not.
     */
    private fun isAllDocumentsAreValid(): Boolean {
        // With no selections there is nothing to block submit.
        if (selectedDocumentTypes.isEmpty()) return true

        for (document in selectedDocumentTypes.values) {
            val documentValid = document.files.all { file ->
                uploadedFiles.keys.contains(file.name)
            }
            // a single uploaded PDF is enough for the whole document
            val pdfFiles = document.files.any { fileDoc ->
                uploadedFiles[fileDoc.name]?.getMimeType() == "application/pdf"
            }
            if (!documentValid && !pdfFiles) return false
        }

        return true
    }

    /**
     * The MIME types allowed for the slot's document; an unknown request code gives an empty list.
     */
    private fun getAllowedMimeTypes(code: Int): List<String> {
        val fileDocName = config?.getFileDocNameByRequestCode(code)
        return config?.getDocumentByFileDocName(fileDocName ?: "")?.uploadFileMimeTypeMap?.values?.toList()
            ?: emptyList()
    }

    private fun prepareFileForUpload(): Pair<HashMap<String, File>, HashMap<String, String>> {
        // Keyed by document type, so selected documents sharing a type keep only the last id.
        val textTypes = HashMap<String, String>().apply {
            for (document in selectedDocumentTypes.values) {
                put(document.type, document.id)
            }
        }

        return Pair(uploadedFiles, textTypes)
    }

    private fun generateSubmitId() {
        dataManager.verificationSubmitId = UUID.randomUUID().toString()
    }

    private fun fetchDocumentSettings() {
        // The preloader is shown on subscribe and hidden when the request ends with either success
        // or error.
        baseApi.getDocumentSettings()
            .doOnSubscribe { view?.onVisiblePreloader(true) }
            .doOnTerminate { view?.onVisiblePreloader(false) }
            .subscribe({ settings ->
                settings.generateRequestCodesForFiles()
                config = settings

                // The server's pending state and message replace the locally stored ones.
                dataManager.verificationRequestPending = settings.isPending
                dataManager.verificationRequestPendingTimeMessage = settings.pendingTimeMessage

                renderDocuments()
                checkSubmitBtn()

                view?.needToShowRejectedInstructions(settings.showRejectedInstructions)
            }, { err -> view?.onError(err) })
    }

    private fun renderDocuments() {
        // Exactly one screen state is chosen: pending, then rejected with its message, then the
        // document list.
        val isPending = config?.isPending == true
        if (isPending) {
            view?.showPending()
        } else {
            if (config?.isRejected == true) {
                view?.showFailedVerification(config?.rejectedMessage ?: "")
            } else {
                view?.showDocuments()
            }
        }

        // Selections and the upload list are built only when the request is not pending, and each
        // branch tracks its own page view.
        if (config?.isPending != true) {
            setDefaultSelectedDocuments()
            checkSubmitBtn()

            view?.renderDocumentsForUpload(
                config?.documentSettings ?: LinkedHashMap(),
                selectedDocumentTypes,
                uploadedFiles,
                errors
            )

            AnalyticsUtils.trackCommonEvent(
                eventName = "af_content_view",
                rawParams = hashMapOf(
                    "af_content_type" to "verification_page",
                    "submit_id" to dataManager.verificationSubmitId
                )
            )
        } else {
            AnalyticsUtils.trackCommonEvent(
                eventName = "af_content_view",
                rawParams = hashMapOf("af_content_type" to "verification_pending_page")
            )
        }
    }

    /**
     * Called after every change to selections or files so the button matches
     * isAllDocumentsAreValid.
     */
    internal fun checkSubmitBtn() {
        if (isAllDocumentsAreValid()) {
            view?.enableSubmit()
        } else {
            view?.disableSubmit()
        }
    }

}
