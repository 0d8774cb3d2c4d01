// A local stand-in for the app's server (not the real one): the JDK's HTTP server answering the
// paths of data/network/api/Api.kt and CpaApi.kt from in-memory state (State.kt, seeded from
// stubs/api/seed.json), plus the web pages the app opens. Binds to 127.0.0.1 only.
//
// Start: mvn -B -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.api.ApiServerKt [-Dstubapi.port=8080]
// (not -Dexec.args: the build's own exec:exec step for aapt would take it as its arguments)
package stubs.api

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Locale
import java.util.concurrent.Executors

/** Ends a request with an error status and a ServerError-shaped body. */
class ApiError(val code: Int, val body: Map<String, Any?>) : Exception()

/** HTTP 422 with {"errors": {key: [message]}}, read by the screens as a field error ("_" = general). */
fun fieldError(key: String, message: String, code: Int = 422): Nothing =
    throw ApiError(code, mapOf("message" to message, "errors" to mapOf(key to listOf(message))))

class Part(val name: String, val filename: String?, val contentType: String?, val bytes: ByteArray)

class Html(val text: String)
class Redirect(val location: String)
class Binary(val type: String, val bytes: ByteArray)

/** Who may call a route: anyone; anyone, but a token that is sent must be valid; a signed-in user only.
 *  (Not an enum: tests compile with Kotlin 2.1 but run on the app's Kotlin 1.7 standard library.) */
class Auth private constructor() {
    companion object {
        val NONE = Auth()
        val OPTIONAL = Auth()
        val USER = Auth()
    }
}

class Route(val method: String, val segments: List<String>, val auth: Auth, val handler: (Req) -> Any?)

class Req(val ex: HttpExchange, val base: String, val params: Map<String, String>) {
    /** The JSON body, or the JSON of the multipart part "deposit_data", or the url-encoded form. */
    var body = JsonObject()
    var parts: List<Part> = emptyList()
    var user: User? = null
    val me: User get() = user!!

    fun header(name: String): String? = ex.requestHeaders.getFirst(name)
    fun str(key: String): String? = body.get(key)?.takeUnless { it.isJsonNull }
        ?.let { if (it.isJsonPrimitive) it.asString else it.toString() }
    fun dbl(key: String): Double? = str(key)?.replace(",", ".")?.toDoubleOrNull()
    fun int(key: String): Int? = dbl(key)?.toInt()
    fun bool(key: String): Boolean? = str(key)?.toBoolean()
    fun need(key: String): String = str(key)?.trim()?.takeIf { it.isNotEmpty() } ?: fieldError(key, "This field is required")
    fun needInt(key: String): Int = int(key) ?: fieldError(key, "A number is required")
}

fun money(x: Double): String = String.format(Locale.US, "%.2f", x)
fun round2(x: Double): Double = Math.round(x * 100) / 100.0
fun now(): Long = System.currentTimeMillis() / 1000
val ok: Map<String, Any?> = emptyMap()

class ApiServer(val state: State, port: Int = 8080) {
    private val server: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
    private val routes = mutableListOf<Route>()
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val executor = Executors.newFixedThreadPool(4)

    val port: Int get() = server.address.port

    init {
        userRoutes()
        copyTradeRoutes()
        paymentRoutes()
        shopRoutes()
        pageRoutes()
        server.createContext("/") { ex -> try { handle(ex) } finally { ex.close() } }
        server.executor = executor
    }

    fun start(): ApiServer = apply { server.start() }

    fun stop() {
        server.stop(0)
        executor.shutdown()
    }

    fun get(path: String, auth: Auth = Auth.USER, handler: (Req) -> Any?) = add("GET", path, auth, handler)

    fun post(path: String, auth: Auth = Auth.USER, handler: (Req) -> Any?) = add("POST", path, auth, handler)

    /** API paths are given relative to /api/ ("mobile/..."); page paths start with "/". */
    private fun add(method: String, path: String, auth: Auth, handler: (Req) -> Any?) {
        val full = if (path.startsWith("/")) path else "/api/$path"
        routes += Route(method, split(full), auth, handler)
    }

    private fun split(path: String) = path.split("/").filter { it.isNotEmpty() }

    private fun handle(ex: HttpExchange) {
        val base = "http://" + (ex.requestHeaders.getFirst("Host") ?: "127.0.0.1:$port")
        val segments = split(ex.requestURI.path)
        var status: Int
        try {
            val method = if (ex.requestMethod == "HEAD") "GET" else ex.requestMethod
            val params = mutableMapOf<String, String>()
            val route = routes.firstOrNull { r -> r.method == method && matches(r.segments, segments, params.apply { clear() }) }
                ?: throw ApiError(404, mapOf("message" to "Not found"))
            val req = Req(ex, base, params.toMap())
            readBody(req)
            val result = synchronized(state) {
                req.user = authenticate(route.auth, req)
                route.handler(req)
            }
            status = send(ex, 200, result, base)
        } catch (e: ApiError) {
            status = send(ex, e.code, e.body, base)
        } catch (e: com.google.gson.JsonParseException) {
            status = send(ex, 400, mapOf("message" to "Malformed request", "errors" to mapOf("_" to listOf("Malformed request"))), base)
        } catch (e: Exception) {
            e.printStackTrace()
            status = send(ex, 500, mapOf("message" to "Internal Server Error"), base)
        }
        println("[stub-api] ${ex.requestMethod} ${ex.requestURI} -> $status")
    }

    private fun matches(pattern: List<String>, path: List<String>, params: MutableMap<String, String>): Boolean {
        if (pattern.size != path.size) return false
        for (i in pattern.indices) {
            val p = pattern[i]
            if (p.startsWith("{")) params[p.trim('{', '}')] = path[i] else if (p != path[i]) return false
        }
        return true
    }

    private fun authenticate(auth: Auth, req: Req): User? {
        if (auth == Auth.NONE) return null
        val token = req.header("x-api-token")
        if (auth == Auth.OPTIONAL && token.isNullOrEmpty()) return null
        // The JDK server sends the standard reason phrase "Unauthorized", which the app's
        // ConnectivityInterceptor reads as an expired token.
        val id = state.tokens[token] ?: throw ApiError(401, mapOf("message" to "Unauthorized"))
        return state.user(id)
    }

    private fun readBody(req: Req) {
        val bytes = req.ex.requestBody.readBytes()
        val type = req.header("Content-Type") ?: ""
        when {
            type.startsWith("multipart/") -> {
                req.parts = parseMultipart(bytes, type.substringAfter("boundary=").trim('"'))
                req.parts.firstOrNull { it.name == "deposit_data" }?.let {
                    req.body = JsonParser.parseString(String(it.bytes, Charsets.UTF_8)).asJsonObject
                }
            }
            type.startsWith("application/x-www-form-urlencoded") -> String(bytes, Charsets.UTF_8).split("&").filter { it.contains("=") }.forEach {
                req.body.addProperty(URLDecoder.decode(it.substringBefore("="), "UTF-8"), URLDecoder.decode(it.substringAfter("="), "UTF-8"))
            }
            bytes.isNotEmpty() -> JsonParser.parseString(String(bytes, Charsets.UTF_8)).let { if (it.isJsonObject) req.body = it.asJsonObject }
        }
    }

    private fun parseMultipart(bytes: ByteArray, boundary: String): List<Part> {
        // ISO-8859-1 maps every byte to one char, so file bytes survive the split unchanged.
        val text = String(bytes, Charsets.ISO_8859_1)
        return text.split("--$boundary").mapNotNull { chunk ->
            val headerEnd = chunk.indexOf("\r\n\r\n")
            if (headerEnd < 0) return@mapNotNull null
            val headers = chunk.substring(0, headerEnd).lines()
            val disposition = headers.firstOrNull { it.startsWith("Content-Disposition", true) } ?: return@mapNotNull null
            val name = Regex("""\bname="([^"]*)"""").find(disposition)?.groupValues?.get(1) ?: return@mapNotNull null
            val filename = Regex("""filename="([^"]*)"""").find(disposition)?.groupValues?.get(1)
            val contentType = headers.firstOrNull { it.startsWith("Content-Type", true) }?.substringAfter(":")?.trim()
            val content = chunk.substring(headerEnd + 4).removeSuffix("\r\n")
            Part(name, filename, contentType, content.toByteArray(Charsets.ISO_8859_1))
        }
    }

    private fun send(ex: HttpExchange, code: Int, result: Any?, base: String): Int {
        val (type, bytes) = when (result) {
            is Html -> "text/html; charset=utf-8" to result.text.replace("{base}", base).toByteArray(Charsets.UTF_8)
            is Binary -> result.type to result.bytes
            is Redirect -> {
                ex.responseHeaders.add("Location", result.location.replace("{base}", base))
                ex.sendResponseHeaders(302, -1)
                return 302
            }
            // "{base}" in seed strings becomes this server's own address.
            else -> "application/json; charset=utf-8" to gson.toJson(result ?: ok).replace("{base}", base).toByteArray(Charsets.UTF_8)
        }
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, if (ex.requestMethod == "HEAD") -1 else bytes.size.toLong())
        if (ex.requestMethod != "HEAD") ex.responseBody.write(bytes)
        return code
    }

    companion object {
        /** Starts a server on 127.0.0.1 (port 0 picks a free one) with a fresh state from the seed file. */
        fun start(port: Int = 0, seed: File = File("stubs/api/seed.json")) = ApiServer(State.load(seed), port).start()
    }
}

fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toIntOrNull() ?: System.getProperty("stubapi.port")?.toIntOrNull() ?: 8080
    val seed = File(System.getProperty("stubapi.seed") ?: "stubs/api/seed.json")
    val server = ApiServer.start(port, seed)
    println("[stub-api] listening on http://127.0.0.1:${server.port}/ (api/, cpa/, web pages), seed $seed")
}
