// Stand-in for Firebase Dynamic Links (not reachable here): only the members this app calls. A
// link is built locally in the long form from the parameters given (no shortening service); an
// incoming link is the data Uri of the Intent, or the deep link that it carries in the long form.
package com.google.firebase.dynamiclinks

import android.content.Intent
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class PendingDynamicLinkData internal constructor(val link: Uri?)

interface ShortDynamicLink {
    val shortLink: Uri?

    object Suffix {
        const val SHORT = 2
    }
}

class DynamicLink private constructor() {

    class AndroidParameters internal constructor(internal val packageName: String) {
        class Builder(private val packageName: String) {
            fun build(): AndroidParameters = AndroidParameters(packageName)
        }
    }

    class GoogleAnalyticsParameters internal constructor(internal val params: Map<String, String>) {
        class Builder {
            private val params = LinkedHashMap<String, String>()
            fun setSource(source: String): Builder = apply { params["utm_source"] = source }
            fun setMedium(medium: String): Builder = apply { params["utm_medium"] = medium }
            fun setCampaign(campaign: String): Builder = apply { params["utm_campaign"] = campaign }
            fun build(): GoogleAnalyticsParameters = GoogleAnalyticsParameters(params)
        }
    }

    class Builder internal constructor() {
        private var link: Uri? = null
        private var domainUriPrefix: String? = null
        private var android: AndroidParameters? = null
        private var analytics: GoogleAnalyticsParameters? = null

        fun setLink(link: Uri): Builder = apply { this.link = link }
        fun setDomainUriPrefix(domainUriPrefix: String): Builder = apply { this.domainUriPrefix = domainUriPrefix }
        fun setAndroidParameters(parameters: AndroidParameters): Builder = apply { android = parameters }
        fun setGoogleAnalyticsParameters(parameters: GoogleAnalyticsParameters): Builder = apply { analytics = parameters }

        /** `<prefix>/?link=<link>&apn=<package>&utm_source=..&utm_medium=..&utm_campaign=..` */
        fun buildShortDynamicLink(suffix: Int): Task<ShortDynamicLink> {
            val prefix = domainUriPrefix
            val deepLink = link
            if (prefix == null || deepLink == null) {
                return Tasks.forException(IllegalArgumentException("Link and domain URI prefix are required"))
            }
            val uri = Uri.parse(prefix.trimEnd('/') + "/").buildUpon().apply {
                appendQueryParameter("link", deepLink.toString())
                android?.let { appendQueryParameter("apn", it.packageName) }
                analytics?.params?.forEach { (k, v) -> appendQueryParameter(k, v) }
            }.build()
            return Tasks.forResult(object : ShortDynamicLink {
                override val shortLink: Uri? = uri
            })
        }
    }
}

class FirebaseDynamicLinks private constructor() {
    fun createDynamicLink(): DynamicLink.Builder = DynamicLink.Builder()

    /**
     * This completes at once; the real call may first resolve a short link through the service.
     */
    fun getDynamicLink(intent: Intent?): Task<PendingDynamicLinkData?> =
        Tasks.forResult(intent?.data?.let { PendingDynamicLinkData(it.getQueryParameter("link")?.let(Uri::parse) ?: it) })

    companion object {
        private val instance = FirebaseDynamicLinks()

        @JvmStatic
        fun getInstance(): FirebaseDynamicLinks = instance
    }
}
