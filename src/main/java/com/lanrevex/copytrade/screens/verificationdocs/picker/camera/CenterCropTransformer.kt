/*
 * Turns a captured Photo into a BitmapPhoto whose aspect matches a target size that
 * sizeTransformer derives from the photo's own dimensions. invoke reads the bounds, gets the
 * target, decodes the image, and crops only when the decoded size differs. cropBitmap picks a
 * branch by rotation. Each branch finds the scale at which the source covers the target, converts
 * the overflow back into source pixels, and cuts it out around the centre. The result keeps source
 * resolution, so only the aspect ratio changes.
 */
package com.lanrevex.copytrade.screens.verificationdocs.picker.camera

import android.graphics.Bitmap

import io.fotoapparat.exception.UnableToDecodeBitmapException
import io.fotoapparat.parameter.Resolution
import io.fotoapparat.result.BitmapPhoto
import io.fotoapparat.result.Photo

import kotlin.math.abs
import kotlin.math.max

class CenterCropTransformer(
    private val sizeTransformer: (Resolution) -> Resolution
) : (Photo) -> BitmapPhoto {

    override fun invoke(photo: Photo): BitmapPhoto {
        val previewResolution = photo.readResolution()
        val outputResolution = sizeTransformer(previewResolution)

        var bitmap = photo.decodeBitmap()
            ?: throw UnableToDecodeBitmapException()

        if (bitmap.width != outputResolution.width || bitmap.height != outputResolution.height) {
            bitmap = cropBitmap(
                bitmap = bitmap,
                originalResolution = previewResolution,
                desiredResolution = outputResolution,
                rotationDegrees = photo.rotationDegrees
            )
        }

        // The rotation is passed through unchanged; the bitmap's pixels are never rotated here.
        return BitmapPhoto(bitmap, photo.rotationDegrees)
    }

    private fun cropBitmap(
        bitmap: Bitmap,
        originalResolution: Resolution,
        desiredResolution: Resolution,
        rotationDegrees: Int
    ): Bitmap {
        // Quarter turns use the rotated branch, so width and height of the target are matched
        // against swapped source axes; other rotations keep the source axes as they are.
        return if (rotationDegrees % 180 != 0) {
            cropRotated(bitmap, desiredResolution, originalResolution)
        } else {
            cropNormal(bitmap, desiredResolution, originalResolution)
        }
    }

    /**
     * Example: 4000x3000 source, 90 degrees, target 1000x2000. Scale is max(1/3, 0.5)=0.5, giving
     * 2000x1500 scaled. Then xOffset=1000 and yOffset=0, so the crop is 4000x2000 at (0,500). Once
     * rotated, that is 2000x4000, the target's 1:2.
     */
    private fun cropRotated(
        bitmap: Bitmap,
        desiredResolution: Resolution,
        originalResolution: Resolution
    ): Bitmap {
        val scaleFactor = max(
            desiredResolution.width / originalResolution.height.toFloat(),
            desiredResolution.height / originalResolution.width.toFloat()
        )
        val (scaledWidth, scaledHeight) = scale(originalResolution, scaleFactor)

        val xOffset = abs(scaledHeight - desiredResolution.width) / scaleFactor
        val yOffset = abs(scaledWidth - desiredResolution.height) / scaleFactor

        return Bitmap.createBitmap(
            bitmap,
            yOffset.div(2).toInt(),
            xOffset.div(2).toInt(),
            abs(originalResolution.width - yOffset).toInt(),
            abs(originalResolution.height - xOffset).toInt()
        )
    }

    /**
     * Example: 4000x3000 source, target 1000x1000. Scale is max(0.25, 0.333)=0.333, giving
     * 1333x1000 scaled. Then xOffset=1000 and yOffset=0, so the crop is 3000x3000 starting at
     * x=500.
     */
    private fun cropNormal(
        bitmap: Bitmap,
        desiredResolution: Resolution,
        originalResolution: Resolution
    ): Bitmap {
        val scaleFactor = max(
            desiredResolution.width / originalResolution.width.toFloat(),
            desiredResolution.height / originalResolution.height.toFloat()
        )
        val (scaledWidth, scaledHeight) = scale(originalResolution, scaleFactor)
        val xOffset = abs(scaledWidth - desiredResolution.width) / scaleFactor
        val yOffset = abs(scaledHeight - desiredResolution.height) / scaleFactor

        return Bitmap.createBitmap(
            bitmap,
            xOffset.div(2).toInt(),
            yOffset.div(2).toInt(),
            abs(originalResolution.width - xOffset).toInt(),
            abs(originalResolution.height - yOffset).toInt()
        )
    }

    private fun scale(originalResolution: Resolution, scaleFactor: Float): Pair<Float, Float> =
        Pair(originalResolution.width * scaleFactor, originalResolution.height * scaleFactor)
}
