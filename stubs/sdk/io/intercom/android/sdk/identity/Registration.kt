// Stand-in for the Intercom SDK (not reachable here): only the members this app calls.
package io.intercom.android.sdk.identity

import io.intercom.android.sdk.UserAttributes

/**
 * The fields are only stored here, while the SDK sends them at login.
 */
class Registration private constructor() {
    private var userId: String? = null
    private var userAttributes: UserAttributes? = null

    fun withUserId(userId: String): Registration = apply { this.userId = userId }

    fun withUserAttributes(userAttributes: UserAttributes): Registration = apply { this.userAttributes = userAttributes }

    companion object {
        @JvmStatic
        fun create(): Registration = Registration()
    }
}
