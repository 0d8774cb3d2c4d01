/*
 * Shows one saved photo full screen in a zoomable PhotoView. newInstance stores the File as a
 * Serializable argument. onViewCreated reads it back, corrects its orientation, resizes it and
 * sets it on the view, all synchronously. With no file argument the image stays empty, but the
 * close button still works.
 */
package com.lanrevex.copytrade.screens.verificationdocs.picker.preview

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import androidx.fragment.app.Fragment

import com.github.chrisbanes.photoview.PhotoView
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.utils.resizedPropBitmap
import com.lanrevex.copytrade.utils.rotateImageIfRequired

import java.io.File

class FullscreenPhotoFragment : Fragment() {

    companion object {

        private const val EXTRA_PHOTO = "extra_photo"

        fun newInstance(photo: File) = FullscreenPhotoFragment().apply {
            arguments = Bundle().apply {
                putSerializable(EXTRA_PHOTO, photo)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)
        : View = inflater.inflate(R.layout.fragment_fullscreen_photo, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (arguments?.getSerializable(EXTRA_PHOTO) as? File)?.also {
            requireView().findViewById<PhotoView>(R.id.photoView).apply {
                setImageBitmap(
                    it.run {
                        // Both the path and a file Uri of the same file are passed to the
                        // orientation helper.
                        rotateImageIfRequired(absolutePath, Uri.fromFile(it))
                            .resizedPropBitmap()
                    }
                )
            }
        }

        requireView().findViewById<ImageButton>(R.id.closeButton).setOnClickListener {
            // Closing goes through the host's back handling, so where it lands depends on the
            // activity.
            activity?.onBackPressed()
        }
    }
}
