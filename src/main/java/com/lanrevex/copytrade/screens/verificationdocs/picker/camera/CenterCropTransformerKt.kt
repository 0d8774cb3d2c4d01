/*
 * These helpers decode a Photo's encoded bytes. One gives the full bitmap, or null when the bytes
 * can't be decoded. The other reads only the dimensions.
 */
package com.lanrevex.copytrade.screens.verificationdocs.picker.camera

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import io.fotoapparat.parameter.Resolution
import io.fotoapparat.result.Photo

internal fun Photo.decodeBitmap(): Bitmap? =
    BitmapFactory.decodeByteArray(encodedImage, 0, encodedImage.size)


internal fun Photo.readResolution(): Resolution = BitmapFactory.Options().run {
    inJustDecodeBounds = true
    // The return value is ignored; a bounds-only decode just fills outWidth and outHeight.
    BitmapFactory.decodeByteArray(encodedImage, 0, encodedImage.size, this)
    Resolution(outWidth, outHeight)
}
