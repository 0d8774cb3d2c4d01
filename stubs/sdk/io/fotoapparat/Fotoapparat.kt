// Stand-in for Fotoapparat (a camera library; not reachable here, and there is no camera): only the
// members this app calls. A picture is a plain grey image of a fixed size, as JPEG bytes.
package io.fotoapparat

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import io.fotoapparat.characteristic.LensPosition
import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.parameter.ScaleType
import io.fotoapparat.result.PendingResult
import io.fotoapparat.result.Photo
import io.fotoapparat.result.PhotoResult
import io.fotoapparat.result.cameraExecutor
import io.fotoapparat.selector.back
import io.fotoapparat.view.CameraView
import io.fotoapparat.view.FocusView
import java.io.ByteArrayOutputStream

/**
 * The view, focus view, scale type and both configurations are ignored here, unlike Fotoapparat,
 * which draws the preview and applies them.
 */
class Fotoapparat(
    context: Context,
    view: CameraView,
    focusView: FocusView? = null,
    lensPosition: Collection<LensPosition>.() -> LensPosition? = back(),
    scaleType: ScaleType = ScaleType.CenterCrop,
    cameraConfiguration: CameraConfiguration = CameraConfiguration()
) {
    private var lensSelector = lensPosition
    @Volatile
    private var lens: LensPosition? = null

    fun start() {
        lens = availableLenses.lensSelector()
    }

    fun stop() {
        lens = null
    }

    fun switchTo(
        lensPosition: Collection<LensPosition>.() -> LensPosition?,
        cameraConfiguration: CameraConfiguration
    ) {
        lensSelector = lensPosition
        if (lens != null) start()
    }

    fun takePicture(): PhotoResult = PhotoResult(PendingResult(cameraExecutor.submit<Photo> {
        checkNotNull(lens) { "Camera is not started" }
        val bitmap = Bitmap.createBitmap(PICTURE_WIDTH, PICTURE_HEIGHT, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.GRAY)
        val bytes = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes)
        // Rotation is always 0 here, while Fotoapparat reports the real one.
        Photo(bytes.toByteArray(), 0)
    }))

    private companion object {
        const val PICTURE_WIDTH = 640
        const val PICTURE_HEIGHT = 480
        val availableLenses = listOf(LensPosition.Back, LensPosition.Front)
    }
}
