/*
 * Carries sign-up details and turns them into a request map, adding the AppsFlyer id when the map
 * is built. Validity is checked in two ways: all four required fields must be non-empty, and the
 * email must match the Android email pattern.
 */
package com.lanrevex.copytrade.model

import android.text.TextUtils
import android.util.Patterns
import com.lanrevex.copytrade.data.pref.Pref
import com.lanrevex.copytrade.utils.getAppsFlyerUID

class User(
    private var firstName: String,
    private var lastName: String,
    var email: String,
    private var password: String,
    private val isNotUSACitizen: Boolean,
    private val referralId: String?
) {
    /**
     * Evaluated once at construction, so a later change to email is not seen here; isEmailValid
     * rereads email on each access.
     */
    val isValid = !(firstName.isNullOrEmpty() || lastName.isNullOrEmpty() || email.isNullOrEmpty() || password.isNullOrEmpty())

    val isEmailValid
        get() = if (TextUtils.isEmpty(email)) false else Patterns.EMAIL_ADDRESS.matcher(email)
            .matches()

    fun toMap(): HashMap<String, Any> {
        val data = HashMap<String, Any>()
        data["firstName"] = firstName
        data["lastName"] = lastName
        data["email"] = email
        data["password"] = password
        data["x-apps-flyer-id"] = getAppsFlyerUID()
        data["isNotUSACitizen"] = isNotUSACitizen
        // When a referral id is given, each call also saves ref_id as used in Pref.
        referralId?.let {
            data["referrerId"] = it
            Pref.save("ref_id", "used")
        }
        return data
    }

    override fun toString(): String {
        return "User{" +
                "firstName='" + firstName + '\''.toString() +
                ", lastName='" + lastName + '\''.toString() +
                ", email='" + email + '\''.toString() +
                ", password='" + password + '\''.toString() +
                ", apsToken='" + getAppsFlyerUID()
                .toString() + '\''.toString() +
                '}'.toString()
    }

}
