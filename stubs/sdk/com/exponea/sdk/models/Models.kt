// Stand-in for the Exponea (Bloomreach) SDK (not reachable here): only the members this app calls.
package com.exponea.sdk.models

class CustomerIds {
    private val ids = HashMap<String, String?>()

    fun withId(key: String, value: String?): CustomerIds = apply { ids[key] = value }
}

class PropertiesList(private val properties: HashMap<String, Any>)

class ExponeaConfiguration {
    enum class TokenFrequency { EVERY_LAUNCH }

    var authorization: String? = null
    var projectToken: String = ""
    var baseURL: String = ""
    var tokenTrackFrequency: TokenFrequency = TokenFrequency.EVERY_LAUNCH
    var pushIcon: Int? = null
    var pushAccentColor: Int? = null
    var sessionTimeout: Double = 60.0
}
