/*
 * An IOException whose message is always the fixed text "tokenDead".
 */
package com.lanrevex.copytrade.utils

import java.io.IOException

internal class TokenDeadException : IOException() {
    override val message: String = "tokenDead"
}
