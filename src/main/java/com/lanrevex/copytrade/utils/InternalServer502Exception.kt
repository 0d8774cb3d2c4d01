/*
 * An IOException with a fixed message for HTTP 502 server responses.
 */
package com.lanrevex.copytrade.utils

import java.io.IOException

internal class InternalServer502Exception : IOException() {
    override val message: String = "HTTP 502 Internal Server Error"
}
