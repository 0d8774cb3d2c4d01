/*
 * Gates the document picker behind camera and storage permissions. isPhotoPermissionsDenied checks
 * the three permissions, and getDocumentPickerIntent either requests them under code and returns
 * null or builds a DocumentPickerActivity intent with every option passed through unchanged.
 * requireArguments turns missing fragment arguments into an IllegalStateException that names the
 * fragment class.
 */
package com.lanrevex.copytrade.utils

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.lanrevex.copytrade.screens.verificationdocs.picker.DocumentPickerActivity

private val REQUIRED_PERMISSIONS = arrayOf(
   Manifest.permission.CAMERA,
   Manifest.permission.READ_EXTERNAL_STORAGE,
   Manifest.permission.WRITE_EXTERNAL_STORAGE
)

private fun Context.isPermissionDenied(permission: String): Boolean {
   return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED
}

fun FragmentActivity.isPhotoPermissionsDenied(): Boolean {
   // This is true as soon as any one of the three permissions is denied.
   return REQUIRED_PERMISSIONS.any(this::isPermissionDenied)
}

fun FragmentActivity.getDocumentPickerIntent(
   code: Int,
   pictureImagePath: String? = null,
   fileMimeType: Array<String> = arrayOf(),
   cameraType: String? = "back",
   cameraCapture: String? = null,
   checkPhotoText: Array<String>? = arrayOf(),
   allowDocumentPicking: Boolean? = true,
   showTipsForDocuments: Boolean? = true,
   showCameraFlip: Boolean? = false,
   frameType: String?
): Intent? = when {

   // The result of the request arrives in the host's permission callback under code. Null means no
   // intent was built.
   isPhotoPermissionsDenied() -> {
      ActivityCompat.requestPermissions(this, REQUIRED_PERMISSIONS, code)
      null
   }

   else -> DocumentPickerActivity.createIntent(
      this,
      pictureImagePath,
      fileMimeType,
      cameraType,
      cameraCapture,
      checkPhotoText,
      allowDocumentPicking,
      showTipsForDocuments,
      showCameraFlip,
      frameType
   )
}

fun Fragment.requireArguments(): Bundle {
   return arguments
      ?: throw IllegalStateException("${this.javaClass.simpleName} fragment runs without arguments!")
}
