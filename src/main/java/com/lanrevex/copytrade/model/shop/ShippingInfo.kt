/*
 * Holds a recipient's name, phone number and address, each possibly null.
 */
package com.lanrevex.copytrade.model.shop

data class ShippingInfo(
    val fullName: String?,
    val phoneNumber: String?,
    val fullAddress: String?
)
