/*
 * Mutable holder for a user's id, email and first name.
 */
package com.lanrevex.copytrade.model

class DeviceValidateInfoAnswer(
    var userId: Int,
    var email: String,
    var firstName: String
)
