// A local stand-in for the app's server (not the real one): sign-in, device check, e-mail and
// password links, social accounts, the profile and settings, verification documents, referrals,
// push tokens linked to the user and the CPA install ping.
package stubs.api

import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.TimeZone
import kotlin.random.Random

private fun newCode() = (100000 + Random.nextInt(900000)).toString()

private fun sha256(text: String) =
    MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

/** The device a sign-in comes from, as the app's interceptor names it in its headers. */
private fun deviceOf(r: Req) = r.header("x-device-id") ?: r.header("x-device-name") ?: "unknown device"

/** Issues a token, unless the e-mail is unconfirmed or the user must first confirm this device. */
private fun ApiServer.signIn(r: Req, user: User, typeAuth: String): Map<String, Any?> {
    if (!user.emailVerified) {
        val message = "Please confirm your e-mail first"
        throw ApiError(422, mapOf(
            "message" to message,
            "errors" to mapOf("email" to listOf(message)),
            "errorsWithCode" to listOf(mapOf("path" to "email", "messages" to listOf(message), "code" to "user.reg.email_not_verififed"))))
    }
    val device = deviceOf(r)
    if (user.validateDevice && device !in user.knownDevices) {
        val requestId = r.header("x-auth-request-id") ?: fieldError("_", "The x-auth-request-id header is missing")
        state.pendingAuth[requestId] = PendingAuth(user.id, device, now())
        // Nothing is e-mailed in this stub: the device code is only printed to the console,
        // although the error below tells the user it was sent to their e-mail.
        println("[stub-api] device code for ${user.email}: ${user.deviceCode}")
        fieldError("device", "This device is new: enter the code sent to ${user.email}", 403)
    }
    return mapOf("token" to state.issueToken(user), "typeAuth" to typeAuth)
}

private fun ApiServer.pending(r: Req): PendingAuth =
    state.pendingAuth[r.header("x-auth-request-id")] ?: fieldError("_", "No sign-in is waiting for a device code")

private fun profile(r: Req, u: User) = mapOf(
    "id" to u.id,
    "email" to u.email,
    "firstName" to u.firstName,
    "lastName" to u.lastName,
    "countryCode" to u.countryCode,
    "phone" to u.phone,
    "address" to u.address,
    "city" to u.city,
    "birthday" to u.birthday,
    "isTraded" to u.isTraded,
    "isVerified" to (u.verification == "approved"),
    "hasAccounts" to u.accounts.isNotEmpty(),
    "avatarUrl" to u.avatar?.let { "{base}/avatars/${u.id}?v=${it.size}" },
    "realAccountsCount" to u.accounts.count { it.label == "Real" },
    "demoAccountsCount" to u.accounts.count { it.label == "Demo" },
    "partnerAccountsCount" to 0,
    "contestAccountsCount" to u.accounts.count { it.label == "Contest" },
    "webLanguage" to u.language,
    "mobileLanguage" to u.language,
    "state" to u.state,
    "isPartner" to u.isPartner,
    "isInviter" to u.isInviter,
    "funds" to mapOf("amount" to u.wallet.balance.toInt(), "currency" to u.wallet.currency),
    "intercomAndroidUserHash" to sha256("user-${u.id}"),
    "ddlId" to r.header("x-ddl-id"),
    "broker" to u.broker,
    "isCopytradingAvailable" to u.isCopytradingAvailable
)

/** The seed's document settings with this user's verification state filled in. */
private fun ApiServer.documentSettings(u: User) = state.documentSettings.deepCopy().apply {
    addProperty("isPending", u.verification == "pending")
    addProperty("isRejected", u.verification == "rejected")
    getAsJsonObject("documentSettings").entrySet().forEach { it.value.asJsonObject.addProperty("isApproved", u.verification == "approved") }
}

fun ApiServer.userRoutes() {
    post("mobile/user/token", Auth.NONE) { r ->
        val user = state.userByEmail(r.str("email"))
        if (user == null || user.password != r.str("password")) fieldError("password", "Wrong e-mail or password")
        signIn(r, user, "form")
    }

    get("mobile/user/get-device-validate-info", Auth.NONE) { r ->
        val user = state.user(pending(r).userId)
        mapOf("userId" to user.id, "email" to user.email, "firstName" to user.firstName)
    }

    post("mobile/user/validate-device", Auth.NONE) { r ->
        val p = pending(r)
        val user = state.user(p.userId)
        val code = r.need("code")
        if (code != user.deviceCode) fieldError("code", "Wrong code")
        user.knownDevices.add(p.device)
        state.pendingAuth.values.removeIf { it.userId == user.id }
        mapOf("token" to state.issueToken(user), "typeAuth" to "form")
    }

    post("mobile/user/resend-validate-device-code", Auth.NONE) { r ->
        val p = pending(r)
        val wait = 60 - (now() - p.codeSentAt)
        if (wait > 0) fieldError("resend", "You can ask for a new code in $wait seconds")
        val user = state.user(p.userId)
        user.deviceCode = newCode()
        p.codeSentAt = now()
        println("[stub-api] device code for ${user.email}: ${user.deviceCode}")
        ok
    }

    post("mobile/user/confirm_email", Auth.NONE) { r ->
        val code = r.need("code")
        val user = state.users.firstOrNull { it.emailCode == code } ?: fieldError("_", "This confirmation link is not valid")
        user.emailVerified = true
        user.emailCode = null
        signIn(r, user, "form")
    }

    post("mobile/user/resend-email-verification", Auth.NONE) { r ->
        val user = state.userByEmail(r.need("email")) ?: fieldError("_", "No account uses this e-mail")
        if (user.emailVerified) fieldError("_", "This e-mail is already confirmed")
        user.emailCode = newCode()
        // As with the device code, the new confirmation code is only printed to the console here
        // and no e-mail goes out.
        println("[stub-api] e-mail confirmation code for ${user.email}: ${user.emailCode}")
        ok
    }

    post("mobile/register-mail-click", Auth.NONE) { r -> state.mailClicks.add(r.need("linkKey")); ok }

    post("mobile/user/request-password-restore", Auth.NONE) { r ->
        val user = state.userByEmail(r.need("email")) ?: fieldError("_", "No account uses this e-mail")
        user.restoreCode = newCode()
        // The restore code is only printed to the console here; no restore link is e-mailed.
        println("[stub-api] password restore code for ${user.email}: ${user.restoreCode}")
        ok
    }

    post("mobile/user/restore-password", Auth.NONE) { r ->
        val code = r.need("code")
        val user = state.users.firstOrNull { it.restoreCode == code } ?: fieldError("_", "This restore link is not valid")
        val password = r.need("password")
        if (password.length < 6) fieldError("password", "Use at least 6 characters")
        user.password = password
        user.restoreCode = null
        ok
    }

    post("mobile/oauth/process-token", Auth.NONE) { r ->
        val provider = r.need("provider").lowercase()
        if (provider != "google" && provider != "facebook") fieldError("_", "Unknown provider $provider")
        val token = r.str("accessToken")?.takeIf { it.isNotBlank() } ?: fieldError("_", "The $provider sign-in gave no token")
        val user = state.users.firstOrNull { it.social[provider] == token } ?: User(
            id = state.newId(),
            firstName = provider.replaceFirstChar { it.uppercase() },
            lastName = "User",
            state = "need_deposit",
            copyBonus = state.newAccountCopyBonus,
            social = mutableMapOf(provider to token),
            referrerId = r.str("referrerId")?.takeIf { it.isNotBlank() }
        ).also {
            it.email = "$provider.${it.id}@social.example"
            state.users.add(it)
        }
        signIn(r, user, provider)
    }

    post("mobile/oauth/user/add") { r ->
        val provider = r.need("provider").lowercase()
        val token = r.need("accessToken")
        if (state.users.any { it !== r.me && it.social[provider] == token }) fieldError("_", "This $provider account belongs to another user")
        r.me.social[provider] = token
        ok
    }

    post("mobile/oauth/user/remove") { r ->
        r.me.social.remove(r.need("provider").lowercase()) ?: fieldError("_", "This account is not linked")
        ok
    }

    post("mobile/oauth/user/get-connections") { r ->
        listOf("google", "facebook").map { mapOf("provider" to it, "isConnected" to (it in r.me.social)) }
    }

    get("mobile/user/profile") { r -> profile(r, r.me) }

    post("mobile/user/update-info") { r ->
        val u = r.me
        r.str("phone")?.let { if (!it.matches(Regex("""\+?[0-9 ()-]{6,20}"""))) fieldError("phone", "Enter a valid phone number") }
        r.str("firstName")?.let { if (it.isBlank()) fieldError("firstName", "This field is required") }
        r.str("lastName")?.let { if (it.isBlank()) fieldError("lastName", "This field is required") }
        r.str("password")?.let { if (it.length < 6) fieldError("password", "Use at least 6 characters") }
        val birthday = r.str("birthday")?.let {
            runCatching { SimpleDateFormat("yyyy-MM-dd").apply { timeZone = TimeZone.getTimeZone("EET") }.parse(it).time / 1000 }
                .getOrElse { fieldError("birthday", "Use the form yyyy-MM-dd") }
        }
        r.str("country")?.let { u.countryCode = it }
        r.str("city")?.let { u.city = it }
        r.str("address")?.let { u.address = it }
        r.str("phone")?.let { u.phone = it }
        r.str("firstName")?.let { u.firstName = it }
        r.str("lastName")?.let { u.lastName = it }
        r.str("password")?.let { u.password = it }
        r.bool("isTraded")?.let { u.isTraded = it }
        birthday?.let { u.birthday = it }
        ok
    }

    post("mobile/user/change-language") { r -> r.me.language = r.need("language"); ok }

    post("mobile/user/upload-avatar") { r ->
        val part = r.parts.firstOrNull { it.filename != null && it.bytes.isNotEmpty() } ?: fieldError("avatar", "Choose an image")
        r.me.avatar = part.bytes
        r.me.avatarType = part.contentType ?: "image/jpeg"
        ok
    }

    get("/avatars/{id}", Auth.NONE) { r ->
        val user = state.users.firstOrNull { it.id.toString() == r.params["id"] && it.avatar != null }
            ?: throw ApiError(404, mapOf("message" to "Not found"))
        Binary(user.avatarType, user.avatar!!)
    }

    get("mobile/country/list") { mapOf("countries" to state.countries) }

    get("mobile/verification/get-document-settings") { r -> documentSettings(r.me) }

    post("mobile/verification/do-upload") { r ->
        if (r.me.verification == "approved") throw ApiError(422, mapOf("error" to "Your account is already verified"))
        val files = r.parts.filter { it.filename != null }
        if (files.isEmpty()) throw ApiError(422, mapOf("error" to "Choose at least one file to upload"))
        // Each file slot's name -> the section (document type) it belongs to; the app sends one
        // document_type[<section>] field per section.
        val known = state.documentSettings.getAsJsonObject("documentSettings").entrySet()
            .flatMap { section -> section.value.asJsonObject.getAsJsonArray("documents")
                .flatMap { it.asJsonObject.getAsJsonArray("files") }
                .map { it.asJsonObject.get("name").asString to section.key } }
            .toMap()
        val types = r.parts.filter { it.filename == null }.associate { it.name to String(it.bytes) }
        val errors = mutableMapOf<String, List<String>>()
        files.forEach {
            when {
                it.name !in known -> errors[it.name] = listOf("Unknown document")
                it.bytes.isEmpty() -> errors[it.name] = listOf("The file is empty")
                types["document_type[${known[it.name]}]"].isNullOrBlank() -> errors[it.name] = listOf("Choose the document type")
            }
        }
        if (errors.isNotEmpty()) throw ApiError(422, mapOf("message" to "Check the files", "errors" to errors))
        r.me.verification = "pending"
        r.me.documents = files.associate { it.name to types.getValue("document_type[${known[it.name]}]") }
        ok
    }

    get("mobile/referrals/info") { r ->
        val ref = r.me.referrals
        mapOf(
            "activeClientsCount" to ref.activeClientsCount,
            "clientsCount" to ref.clientsCount,
            "clientsProfit" to ref.clientsProfit,
            "totalProfit" to ref.totalProfit,
            "frontUrl" to "{base}/"
        )
    }

    post("mobile/push/link-user") { r -> r.me.pushTokens.add(r.need("firebaseToken")); ok }

    post("mobile/push/unlink-user") { r -> r.me.pushTokens.remove(r.need("firebaseToken")); ok }

    post("/cpa/mobile-install", Auth.NONE) { r ->
        val query = r.ex.requestURI.query ?: ""
        val clickId = query.split("&").firstOrNull { it.startsWith("clickId=") }?.substringAfter("=")?.takeIf { it.isNotEmpty() }
            ?: fieldError("clickId", "clickId is required")
        state.cpaInstalls.add(java.net.URLDecoder.decode(clickId, "UTF-8"))
        ok
    }
}
