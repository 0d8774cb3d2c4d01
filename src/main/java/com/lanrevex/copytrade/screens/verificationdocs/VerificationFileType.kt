/*
 * Tags a verification file as a photo or a document, each tag carrying a string value.
 */
package com.lanrevex.copytrade.screens.verificationdocs

enum class VerificationFileType(val value: String) {
    PHOTO("photo"),
    DOCUMENT("document")
}
