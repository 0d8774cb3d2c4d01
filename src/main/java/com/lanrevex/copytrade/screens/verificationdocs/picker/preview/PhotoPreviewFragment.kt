/*
 * Lets the user review a photo before using it. It shows the photo orientation-corrected, lists
 * check hints, and offers zoom, accept, retake and info actions. Zoom and accept go through the
 * host activity as DocumentPickerView, and requireDocumentPickerView throws IllegalStateException
 * when the host is anything else. Accept hands back an Intent whose data is the file's Uri. Retake
 * goes back after switching the file source to POPUP when the host is a DocumentPickerActivity.
 */
package com.lanrevex.copytrade.screens.verificationdocs.picker.preview

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.screens.dialogs.VerificationInfoDialog
import com.lanrevex.copytrade.screens.verificationdocs.VerificationFileSource
import com.lanrevex.copytrade.screens.verificationdocs.picker.DocumentPickerActivity
import com.lanrevex.copytrade.screens.verificationdocs.picker.DocumentPickerView
import com.lanrevex.copytrade.screens.verificationdocs.picker.preview.adapter.PhotoPreviewCheckPhotoAdapter
import com.lanrevex.copytrade.utils.AnalyticsUtils
import com.lanrevex.copytrade.utils.rotateImageIfRequired
import com.lanrevex.copytrade.utils.resizedPropBitmap

import java.io.File

class PhotoPreviewFragment : Fragment() {

    companion object {

        private const val EXTRA_PHOTO_FILE = "extra_photo_file"
        private const val EXTRA_CHECK_PHOTO_TEXT = "extra_check_photo_text"
        private const val EXTRA_SHOW_TIPS_FOR_DOCUMENTS = "extra_show_tips_for_documents"

        /**
         * A null checkPhotoText is stored as null, and initPreview then shows two default hint
         * strings. showTipsForDocuments defaults to true, which keeps the info button visible.
         */
        fun newInstance(
            photo: File,
            checkPhotoText: Array<String>?,
            showTipsForDocuments: Boolean = true
        ) = PhotoPreviewFragment().apply {
            arguments = Bundle().apply {
                putSerializable(EXTRA_PHOTO_FILE, photo)
                putStringArray(EXTRA_CHECK_PHOTO_TEXT, checkPhotoText)
                putBoolean(EXTRA_SHOW_TIPS_FOR_DOCUMENTS, showTipsForDocuments)
            }
        }
    }

    /**
     * The argument is reread on each access; a missing or non-File value throws
     * IllegalArgumentException.
     */
    private val photo: File
        get() = IllegalArgumentException("No photo file passed").let {
            arguments?.getSerializable(EXTRA_PHOTO_FILE) as? File
                ?: throw it
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)
        : View? = inflater.inflate(R.layout.fragment_photo_preview, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initPreview()
    }

    private fun initPreview() {

        requireView().findViewById<ImageView>(R.id.imagePreview).apply {
            setImageBitmap(
                photo.run {
                    // The orientation is corrected before resizing, and both run on the main
                    // thread during view creation.
                    rotateImageIfRequired(absolutePath, Uri.fromFile(photo)).resizedPropBitmap()
                }
            )
        }

        requireView().findViewById<FloatingActionButton>(R.id.zoomButton).setOnClickListener {
            // The same file is passed on, so the full-screen view decodes it again on its own.
            requireDocumentPickerView().showFullscreenPhoto(photo)
        }
        requireView().findViewById<FrameLayout>(R.id.finishButton).setOnClickListener {
            finishWithResult(photo)
        }
        requireView().findViewById<FrameLayout>(R.id.retakeButton).setOnClickListener {
            // The event is tracked before the source change and the back press, so it is recorded
            // even on hosts that skip changeFileSource.
            AnalyticsUtils.trackCommonEvent("verification_camera_retake_clicked", null)
            // Only a DocumentPickerActivity has its source switched; any other host simply goes
            // back.
            if (activity is DocumentPickerActivity) {
                (activity as DocumentPickerActivity).changeFileSource(VerificationFileSource.POPUP)
            }
            activity?.onBackPressed()
        }
        requireView().findViewById<ImageButton>(R.id.infoButton).setOnClickListener {
            showInfo()
        }

        requireView().findViewById<RecyclerView>(R.id.checkYourPhotoText)
            .apply {
                layoutManager = LinearLayoutManager(context)
                adapter = PhotoPreviewCheckPhotoAdapter(
                    arguments?.getStringArray(EXTRA_CHECK_PHOTO_TEXT) ?: arrayOf(
                        getString(R.string.camera_preview_check_photo_text),
                        getString(R.string.camera_preview_check_borders_text)
                    )
                )
            }

        // Null arguments give null, not false, so the button shows. A bundle without the key
        // yields false and hides it.
        if (arguments?.getBoolean(EXTRA_SHOW_TIPS_FOR_DOCUMENTS) == false) {
            requireView().findViewById<ImageButton>(R.id.infoButton).visibility = View.GONE
        } else {
            requireView().findViewById<ImageButton>(R.id.infoButton).visibility = View.VISIBLE
        }

    }

    private fun showInfo() {
        VerificationInfoDialog.newInstance()
            .run { show(this@PhotoPreviewFragment.childFragmentManager, javaClass.simpleName) }
    }

    private fun finishWithResult(photoFile: File) {
        AnalyticsUtils.trackCommonEvent("verification_camera_check_clicked", null)
        val uri = Uri.fromFile(photoFile)
        // The result carries only the file Uri, with no type or extras.
        val intent = Intent().apply { data = uri }
        requireDocumentPickerView().finishWithResult(intent)
    }

    private fun requireDocumentPickerView()
        : DocumentPickerView = IllegalStateException("Fragment container is not DocumentPickerView").let {
        activity as? DocumentPickerView
            ?: throw it
    }
}
