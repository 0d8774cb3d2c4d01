/*
 * Read-only contract each account type fills: currency, number, platform and server.
 */
package com.lanrevex.copytrade.model

abstract class BaseAccount {
    abstract val accountCurrency: String
    abstract val accountNum: Int
    abstract val accountPlatform: Platform
    abstract val accountServer: String
}
