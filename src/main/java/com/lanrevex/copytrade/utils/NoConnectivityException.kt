/*
 * An IOException that signals no network, with the fixed message "noInternet".
 */
package com.lanrevex.copytrade.utils

import java.io.IOException

class NoConnectivityException : IOException() {
    override val message = "noInternet"
}
