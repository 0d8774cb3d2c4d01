/*
 * Checks one picked file against the upload rules and records the first failure as a
 * FileValidationError. Size and MIME type are read once, when the object is built. isValid checks
 * size and type together, then the name, then uniqueness, and sets error as it goes. Read error
 * only after calling isValid.
 */
package com.lanrevex.copytrade.screens.verificationdocs

import com.lanrevex.copytrade.utils.getMimeType

import java.io.File
import java.util.HashMap
import java.util.Locale

class VerificationFileValidator(private val file: File, private val allowedMimeTypes: HashMap<String, String>, private val uniqueFilePaths: List<String>) {

    var error: FileValidationError? = null

    /**
     * Size in megabytes: 5,242,880 bytes gives 5.0, so the limit of 10 admits at most 10,485,760
     * bytes.
     */
    private val fileSize = file.length() / (1024.0 * 1024.0)

    private val mimeType = file.getMimeType()

    fun isValid(): Boolean {
        // A size or type failure reports InvalidFormat and skips the name and duplicate checks.
        // Each call overwrites the previous error.
        error = if (isSizeValid() && isMimeTypeValid()) {
            if (!isNameValid()) {
                FileValidationError.InvalidName
            } else if (!isUnique()) {
                FileValidationError.Duplicate
            } else {
                null
            }
        } else {
            // Keys serve as the format labels shown to the user; for example, keys jpg and pdf
            // appear as JPG and PDF, joined by a comma.
            val formats = allowedMimeTypes.keys.joinToString(", ") { it.toUpperCase(Locale.ROOT) }
            FileValidationError.InvalidFormat(formats, "10 MB")
        }
        return error == null
    }

    private fun isSizeValid(): Boolean {
        return fileSize <= 10
    }

    private fun isMimeTypeValid(): Boolean {
        // Only the map's values are compared with the file's MIME type, and any single match
        // passes.
        val validMimeTypes = allowedMimeTypes.filter { it.value == mimeType }
        return validMimeTypes.isNotEmpty()
    }

    // Rejects file names typical of scanner, screenshot and photo editing apps
    private fun isNameValid(): Boolean {
        val unacceptablePhotoNames = "scan|BeautyPlus|captur|^CCI|^CMND|^Dok baru|^New Doc|PhotoGrid|editor|resizer|PicsArt|^PSX_|screenshot|SmartSelect|snapshot"
        if (unacceptablePhotoNames.isEmpty()) {
            return true
        }

        val regex = unacceptablePhotoNames
            .toRegex(setOf(RegexOption.IGNORE_CASE))

        // Each alternative matches anywhere in the name, ignoring case, unless it is anchored with
        // ^. For example, IMG_Screenshot.png fails, while CCI placed after the start passes that
        // alternative.
        val matches = regex.containsMatchIn(file.name)
        return !matches
    }

    private fun isUnique(): Boolean {
        // Compares the exact path string, so the same file reached by a different path is not seen
        // as a duplicate.
        return !uniqueFilePaths.contains(file.path)
    }
}
