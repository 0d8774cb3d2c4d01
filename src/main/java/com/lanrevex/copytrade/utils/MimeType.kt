/*
 * Holds MIME type strings, such as the one for PDF documents.
 */
package com.lanrevex.copytrade.utils

object MimeType {
    const val PDF = "application/pdf"
}
