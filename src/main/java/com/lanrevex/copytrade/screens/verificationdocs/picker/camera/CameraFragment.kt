/*
 * Runs the picker's camera screen. It builds a Fotoapparat camera from the fragment arguments,
 * lets the user take a photo or choose a file, and hands the outcome to the host activity through
 * DocumentPickerView. Captured photos are cropped to the preview's on-screen size and passed as an
 * Rx Single to CameraPresenter, which is attached once the views exist and released with the view,
 * and which reaches back through the CameraView methods. The camera runs only between onStart and
 * onStop. Picked image files go to preview, while any other picked file ends the activity
 * directly.
 */
package com.lanrevex.copytrade.screens.verificationdocs.picker.camera

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.screens.verificationdocs.VerificationFileType
import com.lanrevex.copytrade.screens.verificationdocs.picker.DocumentPickerView
import com.lanrevex.copytrade.utils.AnalyticsUtils
import com.lanrevex.copytrade.utils.convertIntentToFile
import com.lanrevex.copytrade.utils.getFileIntent
import com.lanrevex.copytrade.utils.getMimeType
import io.fotoapparat.Fotoapparat
import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.parameter.Resolution
import io.fotoapparat.parameter.ScaleType
import io.fotoapparat.result.BitmapPhoto
import io.fotoapparat.result.PendingResult
import io.fotoapparat.result.PhotoResult
import io.fotoapparat.result.adapter.rxjava2.toSingle
import io.fotoapparat.selector.back
import io.fotoapparat.selector.front
import io.fotoapparat.view.FocusView
import java.io.File

class CameraFragment : Fragment(), CameraView {
    /**
     * Built in initViews from onViewCreated, which runs before onStart, so start and stop find it
     * set.
     */
    private lateinit var fotoapparat: Fotoapparat
    /**
     * Fixed at CenterCrop, which sets the preview scaling and selects the branch that
     * toBitmapPhoto takes.
     */
    private val scaleType = ScaleType.CenterCrop
    /**
     * Tracks the current lens so that flipCamera can switch to the other one.
     */
    private var isLensPositionBack = true

    private val presenter = CameraPresenter()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_camera, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews()

        presenter.onAttachPresenter(this)
    }

    private fun initViews() {
        // Bundle.getString returns the default for a missing or null value, so a null camera type
        // gives the back lens; any other value, such as "front", gives the front lens.
        val cameraType = arguments?.getString(EXTRA_CAMERA_TYPE, EXTRA_CAMERA_TYPE_BACK)
        isLensPositionBack = cameraType == EXTRA_CAMERA_TYPE_BACK

        fotoapparat = Fotoapparat(
            context = requireContext(),
            view = requireView().findViewById<io.fotoapparat.view.CameraView>(R.id.cameraView),
            focusView = requireView().findViewById<FocusView>(R.id.focusView),
            scaleType = scaleType,
            lensPosition = if (isLensPositionBack) back() else front()
        )

        // Uses the same fallback: a null capture text shows the default hint string.
        requireView().findViewById<TextView>(R.id.captureText)
            .text = arguments?.getString(
            EXTRA_CAMERA_CAPTURE,
            getString(R.string.verification_camera_hint_text)
        )

        // A missing flag reads as false and hides the button, though newInstance always writes
        // one.
        if (arguments?.getBoolean(EXTRA_ALLOW_DOCUMENT_PICKING) == true)
            requireView().findViewById<FloatingActionButton>(R.id.chooseFileButton).show()
        else
            requireView().findViewById<FloatingActionButton>(R.id.chooseFileButton).hide()

        if (arguments?.getBoolean(EXTRA_ALLOW_CAMERA_FLIP) == true)
            requireView().findViewById<FloatingActionButton>(R.id.flipCameraButton).show()
        else
            requireView().findViewById<FloatingActionButton>(R.id.flipCameraButton).hide()

        // Only the document frame type adds the viewfinder mask, inflated straight into
        // frameWrapper; any other value leaves the preview unmasked.
        if (arguments?.getString(EXTRA_FRAME_TYPE) == EXTRA_FRAME_TYPE_DOCUMENT) {
            layoutInflater.inflate(
                R.layout.layout_camera_viewfinder_mask,
                requireView().findViewById<FrameLayout>(R.id.frameWrapper), true
            )
        }

        requireView().findViewById<FloatingActionButton>(R.id.chooseFileButton).setOnClickListener {
            showChooser()
        }
        requireView().findViewById<View>(R.id.takePictureButton).setOnClickListener {
            takePicture()
        }
        requireView().findViewById<FloatingActionButton>(R.id.flipCameraButton).setOnClickListener {
            flipCamera()
        }
    }

    override fun showPreview(photo: File, type: VerificationFileType) {
        requireDocumentPickerView().showPreview(photo, type)
    }

    override fun showShutter() {
        // The flash fades the overlay in to 0.8 over 50 ms. Then, 100 ms after the start, it fades
        // back to 0 over 100 ms, so the whole flash lasts about 200 ms.
        requireView().findViewById<View>(R.id.shutter).alpha = 0f
        requireView().findViewById<View>(R.id.shutter).animate().run {
            interpolator = LinearInterpolator()
            duration = 50
            alpha(0.8f)
            start()
        }
        requireView().findViewById<View>(R.id.shutter)?.postDelayed({
            // Uses the nullable view because the fragment's view may be gone by the time the
            // delayed fade runs, in which case nothing happens.
            view?.findViewById<View>(R.id.shutter)?.animate()?.run {
                interpolator = LinearInterpolator()
                duration = 100
                alpha(0f)
                start()
            }
        }, 100)
    }

    override fun enableButtons() {
        requireView().findViewById<View>(R.id.takePictureButton).isEnabled = true
        requireView().findViewById<FloatingActionButton>(R.id.chooseFileButton).isEnabled = true
    }

    /**
     * Only the capture and choose-file buttons are toggled; the flip button stays usable while a
     * photo is being saved.
     */
    override fun disableButtons() {
        requireView().findViewById<View>(R.id.takePictureButton).isEnabled = false
        requireView().findViewById<FloatingActionButton>(R.id.chooseFileButton).isEnabled = false
    }

    override fun onStart() {
        super.onStart()
        fotoapparat.start()
    }

    override fun onStop() {
        super.onStop()
        fotoapparat.stop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with onAttachPresenter in onViewCreated, so a recreated view attaches the
        // presenter again.
        presenter.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // Ignores cancelled picks and results for other request codes.
            resultCode != Activity.RESULT_OK || requestCode != RC_PICK_FILE -> return
            else ->  {
                (data?.let { it.convertIntentToFile() })?.let {
                    when {
                        getMimeType(it.path)?.contains("image/") == true ->
                            showPreview(it, VerificationFileType.DOCUMENT)
                        else -> requireDocumentPickerView().finishWithResult(data)
                    }
                }
            }
        }
    }

    private fun showChooser() {
        (arguments?.getStringArray(EXTRA_FILE_MIMETYPES))?.let {
            val intent = activity?.getFileIntent(RC_PICK_FILE, it)
            AnalyticsUtils.trackCommonEvent("verification_camera_choose_file", null)
            val chooser = Intent.createChooser(intent, getString(R.string.take_photo_dialog))
            // Started from the fragment so that the result comes back to this fragment's
            // onActivityResult under RC_PICK_FILE.
            startActivityForResult(chooser, RC_PICK_FILE)
        }
    }

    private fun takePicture() {
        // The path may be null and is passed to the presenter unchanged.
        val filePath = arguments?.getString(EXTRA_FILE_PATH)
        val result = fotoapparat.takePicture()
        val single = result.toBitmapPhoto().toSingle()
        AnalyticsUtils.trackCommonEvent("verification_camera_take_photo", null)
        presenter.savePhoto(single, filePath)
    }

    private fun flipCamera() {
        isLensPositionBack = !isLensPositionBack
        fotoapparat.switchTo(
            lensPosition = if (isLensPositionBack) back() else front(),
            cameraConfiguration = CameraConfiguration()
        )
    }

    private fun PhotoResult.toBitmapPhoto(): PendingResult<BitmapPhoto> {
        return when (scaleType) {
            ScaleType.CenterCrop -> {
                // The view size is read at capture time. For example, a 1080x1920 preview gives
                // Resolution(1080, 1920) as the crop target.
                val cameraWidth = requireView().findViewById<io.fotoapparat.view.CameraView>(R.id.cameraView).width
                val cameraHeight = requireView().findViewById<io.fotoapparat.view.CameraView>(R.id.cameraView).height
                val resolution = Resolution(cameraWidth, cameraHeight)
                // Crop the photo to the on-screen preview size
                toPendingResult().transform(CenterCropTransformer { resolution })
            }
            else -> toBitmap()
        }
    }

    private fun requireDocumentPickerView(): DocumentPickerView {
        // Throws IllegalStateException if the hosting activity does not implement
        // DocumentPickerView; the cast is checked on every call.
        return activity as? DocumentPickerView
            ?: throw IllegalStateException("Fragment container is not DocumentPickerView")
    }

    companion object {
        /**
         * These keys must match the ones read in initViews, showChooser and takePicture. The BACK
         * and DOCUMENT values are public so that callers pass exactly what the fragment compares
         * against.
         */
        private const val RC_PICK_FILE = 1108
        private const val EXTRA_FILE_PATH = "extra_file_path"
        private const val EXTRA_FILE_MIMETYPES = "extra_file_mimetypes"
        private const val EXTRA_CAMERA_TYPE = "extra_camera_type"
        const val EXTRA_CAMERA_TYPE_BACK = "back"
        const val EXTRA_CAMERA_TYPE_FRONT = "front"
        private const val EXTRA_CAMERA_CAPTURE = "extra_camera_capture"
        private const val EXTRA_ALLOW_DOCUMENT_PICKING = "extra_allow_document_picking"
        private const val EXTRA_FRAME_TYPE = "extra_frame_type"
        private const val EXTRA_ALLOW_CAMERA_FLIP = "extra_allow_camera_flip"
        const val EXTRA_FRAME_TYPE_DOCUMENT = "document"

        /**
         * Null strings are stored as null, and initViews replaces them with its fallbacks.
         */
        fun newInstance(
            filepath: String?,
            fileMimeTypes: Array<String> = arrayOf(),
            cameraType: String?,
            cameraCapture: String?,
            allowDocumentPicking: Boolean = true,
            showCameraFlip: Boolean = false,
            frameType: String = EXTRA_FRAME_TYPE_DOCUMENT
        ): CameraFragment {
            val args = Bundle()
            args.putString(EXTRA_FILE_PATH, filepath)
            args.putStringArray(EXTRA_FILE_MIMETYPES, fileMimeTypes)
            args.putString(EXTRA_CAMERA_TYPE, cameraType)
            args.putString(EXTRA_CAMERA_CAPTURE, cameraCapture)
            args.putBoolean(EXTRA_ALLOW_DOCUMENT_PICKING, allowDocumentPicking)
            args.putBoolean(EXTRA_ALLOW_CAMERA_FLIP, showCameraFlip)
            args.putString(EXTRA_FRAME_TYPE, frameType)
            val fragment = CameraFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
