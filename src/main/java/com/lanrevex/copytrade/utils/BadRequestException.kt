/*
 * IOException whose message is always the fixed text badRequest.
 */
package com.lanrevex.copytrade.utils

import java.io.IOException

class BadRequestException : IOException() {
    override val message: String
        get() = "badRequest"
}
