/*
 * An IOException with a fixed message for HTTP 500 server responses.
 */
package com.lanrevex.copytrade.utils

import java.io.IOException

internal class InternalServerException : IOException() {
    override val message: String = "HTTP 500 Internal Server Error"
}
