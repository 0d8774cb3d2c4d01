/*
 * IOException with the fixed message deviceNotValidated, thrown by ConnectivityInterceptor on
 * device-related 403 responses.
 */
package com.lanrevex.copytrade.utils

import java.io.IOException

class DeviceNotValidatedException : IOException() {
    override val message: String
        get() = "deviceNotValidated"
}
