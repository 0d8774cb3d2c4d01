/*
 * Callbacks that fragments use to make their host show a preview, show a photo fullscreen, or
 * finish with a result.
 */
package com.lanrevex.copytrade.screens.verificationdocs.picker

import android.content.Intent
import com.lanrevex.copytrade.screens.verificationdocs.VerificationFileType
import java.io.File

interface DocumentPickerView {
    fun showPreview(photo: File, type: VerificationFileType)
    fun finishWithResult(data: Intent?)
    fun showFullscreenPhoto(photo: File)
}
