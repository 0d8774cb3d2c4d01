/*
 * Turns an intent into a local file. The data URI is opened, a target under the app's files
 * directory is named after the URI's file name and checked to stay inside that directory, then
 * filled by copying the stream. Any failure on that path is swallowed, and the first Bitmap extra,
 * if present, is converted instead. The remaining helpers take the text after the last dot as the
 * extension and map it to a MIME type.
 */
package com.lanrevex.copytrade.utils

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import com.lanrevex.copytrade.App
import java.io.File
import java.io.InputStream

fun Intent.convertIntentToFile(): File {
    val uri = this.data
    var file = File("")

    try {
        val inputStream = App.context.contentResolver.openInputStream(uri!!)

        val target = File(App.context.filesDir, uri.getRealPathFromURI())
        // A name containing "../" resolves outside filesDir and is rejected here, which sends
        // control to the bitmap fallback.
        if (!target.isInside(App.context.filesDir)) throw IllegalArgumentException("Invalid file name")
        file = target

        if (uri.path != file.path) file.copyInputStreamToFile(inputStream!!)

        return file
    } catch (e: Exception) {

    }

    val extras = this.extras

    extras?.keySet()?.forEach {
        when {
            extras[it] is Bitmap -> return (extras[it] as Bitmap).convertBitmapToFile()
        }
    }

    return file
}

private fun File.isInside(base: File): Boolean {
    val basePath = base.canonicalPath
    // The appended separator makes both the base directory itself and a sibling such as "files2"
    // fail the check.
    return canonicalPath.startsWith(basePath + File.separator)
}

fun File.copyInputStreamToFile(inputStream: InputStream) {
    inputStream.use { input ->
        this.outputStream().use { fileOut ->
            input.copyTo(fileOut)
        }
    }
}

fun File.isImage(): Boolean = this.getMimeType()?.contains("image/") ?: false

fun File.getMimeType(): String? {
    return this.getExtension()?.let { extension ->
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
    }
}

fun File.getExtension(): String? {
    val dotIndex = path.lastIndexOf(".")
    return when {
        // For "a/b.tar.gz" this yields "gz"; with no dot the result is empty, not null.
        dotIndex >= 0 -> path.substring(dotIndex).substring(1)
        else -> ""
    }
}

fun Uri.getRealPathFromURI(): String {
    var result = ""
    when (scheme) {
        "file" -> return lastPathSegment ?: ""
        "content" -> {
            val cursor = App.context.contentResolver.query(this, null, null, null, null)

            // Only the first row's display name is used; if there is no row, the result stays
            // empty.
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
            }
            cursor?.close()
        }
    }
    return result
}

fun getMimeType(path: String): String? {
    return getExtension(path)?.let { extension ->
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
    }
}

fun getExtension(uri: String?): String? {
    if (uri == null) {
        return null
    }

    val dotIndex = uri.lastIndexOf(".")

    return when {
        dotIndex >= 0 -> uri.substring(dotIndex).substring(1)
        else -> ""
    }
}
