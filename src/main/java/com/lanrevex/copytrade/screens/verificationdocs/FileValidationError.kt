/*
 * Lists the ways a picked verification file can fail. Each case loads its user-facing text from a
 * string resource through the app context when the message is read; InvalidName and Duplicate are
 * singletons with fixed text.
 */
package com.lanrevex.copytrade.screens.verificationdocs

import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.R

sealed class FileValidationError(private val stringId: Int) {

    open val message: String
        get() {
            return App.context.resources.getString(stringId)
        }

    class InvalidFormat(private val formats: String, private val size: String) :
        FileValidationError(R.string.verification_file_error) {

        override val message: String
            get() {
                // Loads the resource text through super, then fills its placeholders in order,
                // formats first and size second.
                return String.format(super.message, formats, size)
            }
    }

    object InvalidName : FileValidationError(R.string.verification_file_unaccepted_photo)

    object Duplicate : FileValidationError(R.string.verification_file_duplicate_photo)
}
