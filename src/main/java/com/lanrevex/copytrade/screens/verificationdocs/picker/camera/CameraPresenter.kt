/*
 * Saves a camera photo as a JPEG on an io thread and drives a CameraView through the save: first
 * the shutter, then buttons locked while subscribed, then a preview. The view is nullable, so
 * before onAttachPresenter or after onDestroy the save still runs but nothing is shown. onDestroy
 * clears the shared CompositeDisposable, so pending saves no longer call back.
 */
package com.lanrevex.copytrade.screens.verificationdocs.picker.camera

import android.os.Environment
import android.util.Log

import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.screens.verificationdocs.VerificationFileType
import com.lanrevex.copytrade.utils.convertToDateForImageName
import com.lanrevex.copytrade.utils.flip
import com.lanrevex.copytrade.utils.resizedPropBitmap
import com.lanrevex.copytrade.utils.saveToFile
import com.lanrevex.copytrade.utils.writeExifOrientation

import io.fotoapparat.result.BitmapPhoto
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.Date

class CameraPresenter {

    private var view: CameraView? = null
    private val compositeDisposables = CompositeDisposable()

    /**
     * Each read builds a new time-based name under the app's external pictures directory; a null
     * directory leaves only the name as a relative path.
     */
    private val defaultFile
        get() = File(
            App.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.absolutePath,
            "image${Date().time.convertToDateForImageName()}.jpg"
        )

    fun onAttachPresenter(view: CameraView) {
        this.view = view
    }

    fun savePhoto(bitmapPhoto: Single<BitmapPhoto>, filepath: String?, flip: Boolean = false) {

        // The file is chosen once so that the save and the preview use the same path; rereading
        // defaultFile would give a new name.
        val file = if (filepath != null) File(filepath) else defaultFile

        view?.showShutter()

        compositeDisposables.add(
            bitmapPhoto
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .map {
                    val bitmap = it.bitmap
                    // The also block first flips the bitmap vertically when flip is set, then
                    // resizes it and writes it to the file. The orientation is then written to
                    // that file on the next line.
                    val rotationDegrees = it.rotationDegrees.also {
                        bitmap
                            .let { it.flip(horizontal = false, vertical = flip) }
                            .resizedPropBitmap()
                            .saveToFile(file)
                    }
                    file.writeExifOrientation(rotationDegrees)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view?.disableButtons() }
                .doFinally { view?.enableButtons() }
                .subscribe({
                    view?.showPreview(file, VerificationFileType.PHOTO)
                }, {
                    // On error nothing but this log happens, and there is no preview; doFinally
                    // still re-enables the buttons.
                    Log.e("CameraPresenter", "Photo save error", it)
                })
        )
    }

    fun onDestroy() {
        view = null
        compositeDisposables.clear()
    }
}
