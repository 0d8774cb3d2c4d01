/*
 * Builds image pickers and transforms, decodes and saves bitmaps for the app. Camera and gallery
 * choosers are built only once camera and storage permissions are held; otherwise the permissions
 * are requested and null comes back. Most bitmap transforms go through Bitmap.createBitmap with a
 * Matrix and recycle the receiver when a new bitmap is returned, so callers must switch to the
 * returned bitmap. Picked or captured images become files in filesDir, which are marked read-only
 * after they are written. Rotation fixes rely on the EXIF orientation tag.
 */
package com.lanrevex.copytrade.utils

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.os.Parcelable
import android.provider.MediaStore
import android.util.Log
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import coil.Coil
import coil.decode.SvgDecoder
import coil.request.ImageRequest
import coil.transform.CircleCropTransformation
import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.R
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.Date

/**
 * Returns a chooser whose main entry picks a JPEG or PNG from content, with one explicit camera
 * intent added per activity that handles ACTION_IMAGE_CAPTURE. If any of the three permissions is
 * denied, it requests all of them under code and returns null.
 */
fun AppCompatActivity.takePhoto(code: Int, pictureImagePath: String? = null): Intent? {
   val intentList = arrayListOf<Parcelable>()
   val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

   val listCam: MutableList<ResolveInfo> = App.context.packageManager.queryIntentActivities(intent, 0)
   val isPermissionCam = ContextCompat.checkSelfPermission(App.context, Manifest.permission.CAMERA)
   val isPermissionRead =
      ContextCompat.checkSelfPermission(App.context, Manifest.permission.READ_EXTERNAL_STORAGE)
   val isPermissionWrite =
      ContextCompat.checkSelfPermission(App.context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
   if (isPermissionCam != PackageManager.PERMISSION_DENIED &&
      isPermissionRead != PackageManager.PERMISSION_DENIED &&
      isPermissionWrite != PackageManager.PERMISSION_DENIED
   ) {

      var outputFileUri: Uri? = null
      if (!pictureImagePath.isNullOrEmpty()) {
         val file = File(pictureImagePath)
         // getUriForFile needs a FileProvider declared with this authority whose paths cover the
         // file, or it throws.
         outputFileUri = FileProvider.getUriForFile(
            App.context,
            App.context.packageName + ".fileprovider",
            file
         )
      }
      // Each camera activity gets its own copy of the capture intent, so EXTRA_OUTPUT is set on
      // every copy. With no path the camera keeps its default result, such as a thumbnail in the
      // extras.
      for (res in listCam) {
         val packageName = res.activityInfo.packageName

         val intent1 = Intent(intent)
         intent1.component = ComponentName(res.activityInfo.packageName, res.activityInfo.name)
         intent1.setPackage(packageName)
         if (outputFileUri != null) {
            intent1.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri)
         }
         intentList.add(intent1)
      }
      val intentGallery = Intent()
      intentGallery.type = "image/*"
      intentGallery.action = Intent.ACTION_GET_CONTENT
      intentGallery.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/jpeg", "image/png"))

      val chooserIntent =
         Intent.createChooser(intentGallery, getString(R.string.take_photo_dialog))
      chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toTypedArray())
      return chooserIntent
   } else {
      ActivityCompat.requestPermissions(
         this, arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
         ), code
      )
      return null
   }
}

/**
 * Scales the longer side down to maxSize and keeps the aspect ratio. For example, 4000x3000 with
 * maxSize 2000 gives 2000 and 3000*2000/4000 = 1500. A side equal to maxSize still goes through
 * the resize path.
 */
fun Bitmap.resizedPropBitmap(maxSize: Int = 2000): Bitmap {
   val width = this.width
   val height = this.height
   if (width < maxSize && height < maxSize) {
      return this
   }
   val newWidth: Int
   val newHeight: Int
   if (width >= height) {
      newWidth = maxSize
      newHeight = height * maxSize / width
   } else {
      newHeight = maxSize
      newWidth = width * maxSize / height
   }
   val scaleWidth = newWidth.toFloat() / width
   val scaleHeight = newHeight.toFloat() / height
   // createa matrix for the manipulation
   val matrix = Matrix()
   // resize the bit map
   matrix.postScale(scaleWidth, scaleHeight)
   // recreate the new Bitmap
   val resize = Bitmap.createBitmap(this, 0, 0, width, height, matrix, false)
   // createBitmap may return the receiver itself when nothing changes, so the receiver is recycled
   // only when a different bitmap came back.
   if (this != resize) {
      this.recycle()
   }
   return resize
}

fun Bitmap.flip(horizontal: Boolean, vertical: Boolean): Bitmap {
   val m = Matrix()
   // A scale of -1 mirrors that axis, and 1 leaves it unchanged. With both flags false the result
   // is the same image.
   m.preScale(if (horizontal) -1f else 1f, if (vertical) -1f else 1f)
   val flip = Bitmap.createBitmap(this, 0, 0, this.width, this.height, m, true)
   if (this != flip) {
      this.recycle()
   }
   return flip
}

/**
 * Resolves the picked image to a file path through the MediaStore DATA column; if the lookup
 * throws or yields no path, it falls back to the first Bitmap found in the extras, such as a camera thumbnail.
 * Returns File("") when neither yields a result.
 */
fun Intent.convertIntentPhotoToFile(): File {
   var file = File("")
   try {
      this.data?.let { uri ->
         val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
         val mCursor = App.context.contentResolver.query(
            uri, filePathColumn, null, null, null
         )
         if (mCursor != null) {
            // With no data URI or no cursor the path stays empty; if the cursor is empty,
            // getString throws. Either way the extras fallback runs.
            mCursor.moveToFirst()
            val pathIndex = mCursor.getColumnIndex(filePathColumn[0])
            val mediaPath = mCursor.getString(pathIndex)
            mCursor.close()
            file = File(mediaPath)
         }
      }
   } catch (e: Exception) {
   }
   // An empty path is the marker that the MediaStore lookup gave nothing.
   if (file.path.isEmpty()) {
      this.extras?.let { bundle ->
         val keys = bundle.keySet()
         keys?.let {
            for (key in keys) {
               val bitmapObject = bundle.get(key)
               if (bitmapObject is Bitmap) {
                  val bitmap = bundle.get(key) as Bitmap
                  // Only the first Bitmap value in the bundle's key order is saved. When none is
                  // found, File("") is returned.
                  file = bitmap.convertBitmapToFile()
                  break
               }
            }
         }
      }
   }
   return file
}

fun ImageView.loadCoil(
   imageUri: String, circle: Boolean = false,
   placeholder: Int? = null
) {
   val imageLoader = Coil.imageLoader(App.context)
   val request = ImageRequest.Builder(context)
      .data(imageUri)
      .target(this)
   // SVG sources go through SvgDecoder; other images fall through to the default decoders.
   request.decoderFactory { result, options, loader ->
      SvgDecoder.Factory().create(result, options, loader)
   }
   if (placeholder != null) {
      request.placeholder(placeholder)
   }
   if (circle) {
      request.transformations(CircleCropTransformation())
   }
   // Loading is asynchronous, and the result is delivered to this view when it completes.
   imageLoader.enqueue(request.build())
}

/**
 * The orientation comes from the file at img, while the pixels come from selectedImage, so both
 * must refer to the same image. A missing tag reads as normal. Flip and transpose values are left
 * unrotated. A failure in ExifInterface itself is thrown to the caller before the try.
 */
fun rotateImageIfRequired(img: String, selectedImage: Uri): Bitmap {
   val ei = ExifInterface(img)
   val orientation = ei.getAttributeInt(
      ExifInterface.TAG_ORIENTATION,
      ExifInterface.ORIENTATION_NORMAL
   )
   return try {
      var bm = MediaStore.Images.Media.getBitmap(App.context.contentResolver, selectedImage)
      when (orientation) {
         ExifInterface.ORIENTATION_ROTATE_90 -> bm = rotateImage(bm, 90f)
         ExifInterface.ORIENTATION_ROTATE_180 -> bm = rotateImage(bm, 180f)
         ExifInterface.ORIENTATION_ROTATE_270 -> bm = rotateImage(bm, 270f)
      }
      bm
   } catch (e: Exception) {
      // Fall back to a small empty bitmap
      Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)
   }
}

private fun rotateImage(img: Bitmap, degree: Float): Bitmap {
   val matrix = Matrix()
   matrix.postRotate(degree)
   val rotatedImg = Bitmap.createBitmap(img, 0, 0, img.width, img.height, matrix, true)
   if (img != rotatedImg) {
      img.recycle()
   }
   return rotatedImg
}

/**
 * Scales each axis on its own, so the aspect ratio changes unless the two ratios match. The
 * receiver is recycled when a new bitmap is returned.
 */
fun Bitmap.resizedBitmap(newWidth: Int, newHeight: Int): Bitmap {
   val width: Int = this.width
   val height: Int = this.height
   val scaleWidth = newWidth.toFloat() / width
   val scaleHeight = newHeight.toFloat() / height
   // create a matrix for the manipulation
   val matrix = Matrix()
   // resize the bitmap
   matrix.postScale(scaleWidth, scaleHeight)
   // recreate the new Bitmap
   val resizedBitmap = Bitmap.createBitmap(
      this, 0, 0, width, height, matrix, false
   )
   if (this != resizedBitmap) {
      this.recycle()
   }
   return resizedBitmap
}

/**
 * Writes a JPEG at quality 90 named from the prefix and the current time. On failure it only logs,
 * and the returned File may be missing or partial.
 */
fun Bitmap.convertBitmapToFile(prefix: String = "image"): File {
   val imageFile = File(
      App.context.filesDir,
      "${prefix}${Date().time.convertToDateForImageName()}.jpg"
   )
   try {
      val os: OutputStream = FileOutputStream(imageFile)
      this.compress(Bitmap.CompressFormat.JPEG, 90, os)
      os.flush()
      os.close()
      imageFile.setReadOnly()
   } catch (e: Exception) {
      Log.e(this.javaClass.simpleName, "Error writing bitmap", e)
   }
   return imageFile
}

fun Bitmap.convertBitmapToFile(
   name: String, mimeType: String? = "image/jpeg"
): File {
   val imageFile = File(App.context.filesDir, name)

   // A null or unlisted mimeType falls back to JPEG. The file name is used exactly as given and is
   // not matched to the format.
   val format = when (mimeType) {
      "image/png" -> {
         Bitmap.CompressFormat.PNG
      }
      "image/webp" -> {
         Bitmap.CompressFormat.WEBP
      }
      else -> {
         Bitmap.CompressFormat.JPEG
      }
   }

   try {
      this.saveToFile(imageFile, format)

   } catch (e: Exception) {
      Log.e(this.javaClass.simpleName, "Error writing bitmap", e)
   }
   return imageFile
}

@Throws(FileNotFoundException::class, IOException::class)
fun Bitmap.saveToFile(
   file: File,
   format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG
) {
   // use closes the stream even when compress throws, and the exception still reaches the caller.
   FileOutputStream(file).buffered().use { out ->
      this.compress(format, 100, out)
      out.flush()
   }
   // Mark the written file read-only
   file.setReadOnly()
}

// Mapping between our rotation degrees and ExifInterface orientation values
@Suppress("SameParameterValue")
private fun toExifOrientation(rotationDegrees: Int) =
   when ((360 - rotationDegrees) % 360) {
      // The turn is inverted first, so 90 degrees maps to (360-90)%360 = 270 and gives ROTATE_270,
      // 270 gives ROTATE_90, and 0 or 360 gives NORMAL.
      90 -> ExifInterface.ORIENTATION_ROTATE_90
      180 -> ExifInterface.ORIENTATION_ROTATE_180
      270 -> ExifInterface.ORIENTATION_ROTATE_270
      else -> ExifInterface.ORIENTATION_NORMAL
   }

@Throws(IOException::class)
fun File.writeExifOrientation(rotationDegrees: Int) {
   val ei = ExifInterface(this.path)
   ei.setAttribute(
      ExifInterface.TAG_ORIENTATION, toExifOrientation(
         rotationDegrees
      ).toString()
   )
   // saveAttributes rewrites the file in place and throws IOException when that fails.
   ei.saveAttributes()
}

/**
 * The rounded rectangle drawn on a transparent canvas acts as a mask. SRC_IN then keeps the
 * receiver's pixels only inside it. The receiver is not recycled.
 */
fun Bitmap.roundedCornerBitmap(pixels: Int): Bitmap {
   val output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
   val canvas = Canvas(output)
   val color = -0xbdbdbe
   val paint = Paint()
   val rect = Rect(0, 0, width, height)
   val rectF = RectF(rect)
   val roundPx = pixels.toFloat()
   paint.isAntiAlias = true
   canvas.drawARGB(0, 0, 0, 0)
   paint.color = color
   canvas.drawRoundRect(rectF, roundPx, roundPx, paint)
   paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
   canvas.drawBitmap(this, rect, rect, paint)

   return output
}

fun ImageView.setImageResourceByName(imageName: String) {
   try {
      // getIdentifier returns 0 when no drawable has that name.
      val res =
         App.context.resources.getIdentifier(
            "drawable/$imageName", "", App.context.packageName
         )
      this.setImageResource(res)
   } catch (e: Exception) {
      // Silent error
   }

}
