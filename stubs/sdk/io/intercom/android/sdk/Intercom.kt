// Stand-in for the Intercom SDK (not reachable here): only the members this app calls. Nothing is
// sent and no messenger is shown; calls report success as the SDK does.
package io.intercom.android.sdk

import android.app.Application
import android.os.Handler
import android.os.Looper
import io.intercom.android.sdk.identity.Registration

enum class IntercomSpace { Messages }

class IntercomError(val errorCode: Int, val errorMessage: String) {
    override fun toString(): String = "IntercomError(errorCode=$errorCode, errorMessage=$errorMessage)"
}

interface IntercomStatusCallback {
    fun onSuccess()
    fun onFailure(intercomError: IntercomError)
}

class UserAttributes private constructor(private val attributes: Map<String, String?>) {
    class Builder {
        private val attributes = LinkedHashMap<String, String?>()
        fun withName(name: String?): Builder = apply { attributes["name"] = name }
        fun withEmail(email: String?): Builder = apply { attributes["email"] = email }
        fun withUserId(userId: String?): Builder = apply { attributes["user_id"] = userId }
        fun withPhone(phone: String?): Builder = apply { attributes["phone"] = phone }
        fun withLanguageOverride(languageOverride: String?): Builder = apply { attributes["language_override"] = languageOverride }
        fun build(): UserAttributes = UserAttributes(attributes)
    }
}

class Intercom private constructor() {
    fun logout() {}

    fun loginUnidentifiedUser() {}

    fun setUserHash(userHash: String) {}

    fun loginIdentifiedUser(registration: Registration, intercomStatusCallback: IntercomStatusCallback) {
        // Success is posted to the main thread and onFailure is never called, while the SDK
        // reports a failed login through onFailure.
        Handler(Looper.getMainLooper()).post { intercomStatusCallback.onSuccess() }
    }

    fun present(space: IntercomSpace) {}

    companion object {
        @Volatile
        private var client: Intercom? = null

        @JvmStatic
        fun initialize(application: Application, apiKey: String, appId: String) {
            if (client == null) client = Intercom()
        }

        @JvmStatic
        fun setLogLevel(logLevel: Int) {}

        @JvmStatic
        fun client(): Intercom =
            client ?: throw IllegalStateException("Please call Intercom.initialize() before requesting the client.")
    }
}
