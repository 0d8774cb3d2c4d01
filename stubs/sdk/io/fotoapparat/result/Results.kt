// Stand-in for Fotoapparat (a camera library; not reachable here, and there is no camera): only the
// members this app calls.
package io.fotoapparat.result

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import io.fotoapparat.exception.UnableToDecodeBitmapException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/** The camera's one worker thread: pictures and their transformations run there in order. */
internal val cameraExecutor: ExecutorService =
    Executors.newSingleThreadExecutor { Thread(it, "fotoapparat").apply { isDaemon = true } }

class Photo(val encodedImage: ByteArray, val rotationDegrees: Int)

data class BitmapPhoto(val bitmap: Bitmap, val rotationDegrees: Int)

/** A result being computed on the camera thread. */
class PendingResult<T> internal constructor(internal val future: Future<T>) {
    fun <R> transform(transformer: (T) -> R): PendingResult<R> =
        PendingResult(cameraExecutor.submit<R> { transformer(future.get()) })
}

class PhotoResult internal constructor(private val pendingResult: PendingResult<Photo>) {
    fun toPendingResult(): PendingResult<Photo> = pendingResult

    fun toBitmap(): PendingResult<BitmapPhoto> = pendingResult.transform { photo ->
        val bitmap = BitmapFactory.decodeByteArray(photo.encodedImage, 0, photo.encodedImage.size)
            ?: throw UnableToDecodeBitmapException()
        BitmapPhoto(bitmap, photo.rotationDegrees)
    }
}
