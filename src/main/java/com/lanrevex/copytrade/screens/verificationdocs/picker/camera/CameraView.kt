/*
 * These are the callbacks CameraPresenter makes during a save: shutter, button lock and unlock,
 * then a preview of the saved file.
 */
package com.lanrevex.copytrade.screens.verificationdocs.picker.camera

import com.lanrevex.copytrade.screens.verificationdocs.VerificationFileType

import java.io.File

interface CameraView {
    fun showPreview(photo: File, type: VerificationFileType)
    fun showShutter()
    fun disableButtons()
    fun enableButtons()
}
