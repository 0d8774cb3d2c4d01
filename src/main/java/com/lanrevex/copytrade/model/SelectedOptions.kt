/*
 * Both options start null, meaning left out until one is chosen.
 */
package com.lanrevex.copytrade.model

/**
 * The shop options chosen for a good; a null option is left out of the add-to-cart body.
 */
class SelectedOptions {
    var print_text: String? = null
    var size: String? = null
}
