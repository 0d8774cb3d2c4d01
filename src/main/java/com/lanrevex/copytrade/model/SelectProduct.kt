/*
 * Mutable holder of a nullable goodId, a name and its own new SelectedOptions.
 */
package com.lanrevex.copytrade.model

class SelectProduct {
    var goodId: Int? = null
    var name: String? = ""
    var selectedOptions = SelectedOptions()
}
