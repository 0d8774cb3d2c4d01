/*
 * Tags where a verification file was chosen, each tag carrying a string value.
 */
package com.lanrevex.copytrade.screens.verificationdocs

enum class VerificationFileSource(val value: String) {
    FORM("form"),
    POPUP("popup")
}
