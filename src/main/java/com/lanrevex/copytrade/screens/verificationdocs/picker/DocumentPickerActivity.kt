/*
 * Hosts the verification document picking flow. It opens on a camera screen configured from its
 * launch intent, swaps in a photo preview or a fullscreen view when the hosted fragments call the
 * DocumentPickerView methods, and returns the chosen file to the caller. The file type recorded by
 * showPreview and the source set by changeFileSource are kept in fields and added to the result
 * intent in finishWithResult, so both must be set before that call.
 */
package com.lanrevex.copytrade.screens.verificationdocs.picker

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.screens.verificationdocs.VerificationFileSource
import com.lanrevex.copytrade.screens.verificationdocs.VerificationFileType
import com.lanrevex.copytrade.screens.verificationdocs.picker.camera.CameraFragment
import com.lanrevex.copytrade.screens.verificationdocs.picker.preview.FullscreenPhotoFragment
import com.lanrevex.copytrade.screens.verificationdocs.picker.preview.PhotoPreviewFragment
import com.lanrevex.copytrade.utils.LocalizationUtils
import java.io.File

class DocumentPickerActivity : AppCompatActivity(), DocumentPickerView {
    /**
     * These defaults are reported unless something changes them: FORM until changeFileSource is
     * called, PHOTO until showPreview records another type.
     */
    private var fileSource = VerificationFileSource.FORM
    private var fileType = VerificationFileType.PHOTO

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_document_picker)

        // On recreation the fragment manager restores the current fragment and back stack itself,
        // so the camera is added only on a first launch; adding it again would put a second camera
        // over the restored screen.
        if (savedInstanceState == null) {
            // The camera is the root screen and is not put on the back stack, so Back from it
            // leaves the activity. A missing mime-type list becomes an empty array, and the frame
            // type falls back to the document viewfinder.
            showFragment(
                fragment = CameraFragment.newInstance(
                    filepath = intent.getStringExtra(EXTRA_FILE_OUTPUT),
                    fileMimeTypes = intent.getStringArrayExtra(EXTRA_FILE_MIMETYPES)
                        ?: arrayOf(),
                    cameraType = intent.getStringExtra(EXTRA_CAMERA_TYPE),
                    cameraCapture = intent.getStringExtra(EXTRA_CAMERA_CAPTURE),
                    allowDocumentPicking = intent.getBooleanExtra(
                        EXTRA_ALLOW_DOCUMENT_PICKING,
                        true
                    ),
                    showCameraFlip = intent.getBooleanExtra(
                        EXTRA_ALLOW_CAMERA_FLIP,
                        false
                    ),
                    frameType = intent.getStringExtra(EXTRA_FRAME_TYPE)
                        ?: CameraFragment.EXTRA_FRAME_TYPE_DOCUMENT
                ),
                addToStack = false
            )
        }
    }

    /**
     * Records the type so finishWithResult reports it. The preview is pushed on the back stack, so
     * Back returns to the camera.
     */
    override fun showPreview(photo: File, type: VerificationFileType) {
        fileType = type
        showFragment(
            fragment = PhotoPreviewFragment.newInstance(
                photo,
                checkPhotoText = intent.getStringArrayExtra(EXTRA_CHECK_PHOTO_TEXT),
                showTipsForDocuments = intent.getBooleanExtra(EXTRA_SHOW_TIPS_FOR_DOCUMENTS, true)
            ),
            addToStack = true
        )
    }

    override fun showFullscreenPhoto(photo: File) {
        showFragment(
            fragment = FullscreenPhotoFragment.newInstance(photo),
            addToStack = true
        )
    }

    /**
     * With a null intent no extras are attached, and RESULT_OK is still set with no data.
     */
    override fun finishWithResult(data: Intent?) {
        data?.putExtra(EXTRA_FILE_SOURCE, fileSource.value)
        data?.putExtra(EXTRA_FILE_TYPE, fileType.value)
        setResult(RESULT_OK, data)
        finish()
    }

    fun changeFileSource(source: VerificationFileSource) {
        fileSource = source
    }

    /**
     * Each call replaces whatever is in the container, and a back stack entry is named after the
     * fragment class, e.g. PhotoPreviewFragment. commitAllowingStateLoss lets a swap run after
     * state is saved, but such a swap is not kept if the activity is recreated.
     */
    private fun showFragment(fragment: Fragment, addToStack: Boolean) {
        val ft = supportFragmentManager.beginTransaction()
        ft.replace(R.id.container, fragment)

        if (addToStack) ft.addToBackStack(fragment::class.java.simpleName)

        ft.commitAllowingStateLoss()
    }

    companion object {
        private const val EXTRA_FILE_OUTPUT = "extra_file_output"
        private const val EXTRA_FILE_MIMETYPES = "extra_file_mimetypes"
        const val EXTRA_CAMERA_TYPE = "extra_camera_type"
        const val EXTRA_CAMERA_CAPTURE = "extra_camera_capture"
        const val EXTRA_CHECK_PHOTO_TEXT = "extra_check_photo_text"
        const val EXTRA_ALLOW_DOCUMENT_PICKING = "extra_allow_document_picking"
        const val EXTRA_SHOW_TIPS_FOR_DOCUMENTS = "extra_show_tips_for_documents"
        const val EXTRA_FILE_SOURCE = "extra_file_source"
        const val EXTRA_FILE_TYPE = "extra_file_type"
        const val EXTRA_ALLOW_CAMERA_FLIP = "extra_allow_camera_flip"
        const val EXTRA_FRAME_TYPE = "extra_frame_type"

        fun createIntent(
            context: Context,
            fileOutput: String?,
            fileMimeTypes: Array<String> = arrayOf(),
            cameraType: String?,
            cameraCapture: String?,
            checkPhotoText: Array<String>?,
            allowDocumentPicking: Boolean?,
            showTipsForDocuments: Boolean?,
            showCameraFlip: Boolean?,
            frameType: String?
        ): Intent {
            // Values are stored as given; onCreate and showPreview apply their own defaults when
            // reading them back.
            return Intent(context, DocumentPickerActivity::class.java).apply {
                putExtra(EXTRA_FILE_OUTPUT, fileOutput)
                putExtra(EXTRA_FILE_MIMETYPES, fileMimeTypes)
                putExtra(EXTRA_CAMERA_TYPE, cameraType)
                putExtra(EXTRA_CAMERA_CAPTURE, cameraCapture)
                putExtra(EXTRA_CHECK_PHOTO_TEXT, checkPhotoText)
                putExtra(EXTRA_ALLOW_DOCUMENT_PICKING, allowDocumentPicking)
                putExtra(EXTRA_SHOW_TIPS_FOR_DOCUMENTS, showTipsForDocuments)
                putExtra(EXTRA_ALLOW_CAMERA_FLIP, showCameraFlip)
                putExtra(EXTRA_FRAME_TYPE, frameType)
            }
        }
    }

    /**
     * Wraps the base context through LocalizationUtils before any resources are read, so the
     * activity and its fragments load strings through that wrapped context.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocalizationUtils.getContextWrapper(newBase))
    }
}
