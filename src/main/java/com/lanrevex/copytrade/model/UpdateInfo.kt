/*
 * Holds the profile fields sent as an update. The secondary constructor fills them from a
 * UserProfile, turning its seconds-based birthday into a yyyy-MM-dd date in the EET zone.
 */
package com.lanrevex.copytrade.model

import java.text.SimpleDateFormat
import java.util.TimeZone

data class UpdateInfo(
    var country: String? = null,
    var city: String? = null,
    var address: String? = null,
    var phone: String? = null,
    var birthday: String? = null,
    var isTraded: Boolean? = true,
    var firstName: String? = null,
    var lastName: String? = null,
    var password: String? = null,
    var isNotUSACitizen: Boolean = true
) {
    constructor(userProfile: UserProfile?) : this() {
        // A missing profile or birthday becomes 0 and formats as 1970-01-01; 86400 seconds becomes
        // 86400000 ms, which is 1970-01-02.
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        sdf.timeZone = TimeZone.getTimeZone("EET")

        country = userProfile?.countryCode
        city = userProfile?.city
        address = userProfile?.address
        phone = userProfile?.phone
        // birthday is stored in seconds
        birthday = sdf.format((userProfile?.birthday ?: 0L) * 1000)
        // This replaces the true default, so a null profile leaves isTraded null; password and
        // isNotUSACitizen keep their defaults.
        isTraded = userProfile?.isTraded
        firstName = userProfile?.firstName
        lastName = userProfile?.lastName
    }
}
