// Stand-in for the bakery's PHP backend (mobile_api/<area>/<name>.php), which this machine can't have.
// A small working replacement on the JDK's HttpServer and Gson: it keeps its state in memory, loaded from
// stubs/seed.json, checks the bearer token and the renewal lock, and computes every reply from that state.
// Each area registers its paths in a file of its own (AuthRoutes.kt, ShopRoutes.kt, ...).
package bakerystub

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.Executors

/** One request as a handler sees it: method, query, JSON body and the signed-in account. */
class Call(val method: String, val query: Map<String, String>, val body: JsonObject, val user: Account?) {
    val isPost get() = method == "POST"
    fun q(name: String): String? = query[name]?.takeIf { it.isNotEmpty() }
    fun qInt(name: String): Int? = q(name)?.toIntOrNull()
    fun str(name: String): String? = body.get(name)?.takeIf { !it.isJsonNull }?.asString
    fun int(name: String): Int? = body.get(name)?.takeIf { !it.isJsonNull }?.asInt
    fun dbl(name: String): Double? = body.get(name)?.takeIf { !it.isJsonNull }?.asDouble
    fun ints(name: String): List<Int> = body.getAsJsonArray(name)?.map { it.asInt } ?: emptyList()
    val me: Account get() = user!!
}

/** An HTTP status and the ApiResponse envelope's success, message and data. */
class Reply(val code: Int, val success: Boolean, val message: String, val data: JsonElement? = null)

/** A refused request: by default HTTP 200 with success=false, so the app shows the message. */
class ApiError(val code: Int = 200, message: String) : RuntimeException(message)

class StubServer(seedFile: File = File(System.getProperty("stub.seed", "stubs/seed.json"))) {
    /** snake_case keys from camelCase fields: the app's @SerializedName keys. */
    val gson: Gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).serializeNulls().create()
    val state: StubState = gson.fromJson(seedFile.readText(), StubState::class.java)
    private val routes = HashMap<String, (Call) -> Reply>()
    private var server: HttpServer? = null

    /** Runs on the request's own thread before it is served; a test may hold a reply with it. */
    var beforeServe: (HttpExchange) -> Unit = {}

    /** Today as the stub sees it; a test may move it. */
    var today: () -> LocalDate = { LocalDate.now() }
    fun todayStr(): String = today().toString()
    fun nowStr(): String = LocalDateTime.of(today(), java.time.LocalTime.now()).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))

    val port: Int get() = server!!.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port/mobile_api/"

    init {
        registerAuth()
        registerNotifications()
        registerShop()
        registerKitchen()
        registerAdmin()
        registerItems()
        registerUnits()
        registerStaff()
        registerLedger()
        registerSales()
        registerMatrix()
        registerOrders()
    }

    fun route(path: String, handler: (Call) -> Reply) { routes[path] = handler }

    fun ok(data: Any? = null, message: String = "OK") = Reply(200, true, message, data?.let { it as? JsonElement ?: gson.toJsonTree(it) })
    fun fail(message: String, code: Int = 200) = Reply(code, false, message)
    fun json(obj: Any): JsonObject = gson.toJsonTree(obj).asJsonObject
    fun nextId(): Int = ++state.lastId

    fun start(): StubServer {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        s.createContext("/") { ex -> ex.use { beforeServe(it); handle(it) } }
        // Requests are served side by side, as a real server does; handle() takes turns on the state.
        s.executor = Executors.newCachedThreadPool { r -> Thread(r).apply { isDaemon = true } }
        s.start()
        server = s
        return this
    }

    fun stop() { server?.stop(0) }

    /** The token a login would hand out, for tests that start with a saved session. */
    fun issueToken(username: String): String = synchronized(this) {
        val acc = state.accounts.first { it.username == username }
        "tok-${acc.id}-${nextId()}".also { state.tokens[it] = acc.id }
    }

    fun account(id: Int?): Account? = state.accounts.firstOrNull { it.id == id }

    /** The 403 reply with lock data when the business's renewal has passed or the unit is not active. */
    fun lockReply(acc: Account?): Reply? {
        val b = state.business
        val expired = LocalDate.parse(b.renewalDate) < today()
        if (!expired && (acc == null || acc.status == "active")) return null
        val data = JsonObject().apply {
            addProperty("is_locked", true)
            addProperty("lock_title", if (expired) "Renewal Expired · Contact Admin" else "Account Inactive · Contact Admin")
            addProperty("lock_message", if (expired) "The subscription of ${b.name} expired on ${b.renewalDate}. Please contact admin to renew."
                else "The unit ${acc!!.name} is inactive. Please contact admin.")
            addProperty("admin_phone", b.adminPhone)
        }
        return Reply(403, false, if (expired) "Renewal expired" else "Account inactive", data)
    }

    private fun handle(ex: HttpExchange) {
        val reply = synchronized(this) {
            try {
                val path = ex.requestURI.path.removePrefix("/mobile_api/")
                val query = ex.requestURI.rawQuery.orEmpty().split("&").filter { it.contains("=") }
                    .associate { p -> p.substringBefore("=").let { URLDecoder.decode(it, "UTF-8") } to URLDecoder.decode(p.substringAfter("="), "UTF-8") }
                val raw = ex.requestBody.readBytes().toString(Charsets.UTF_8)
                val body = if (raw.isBlank()) JsonObject() else JsonParser.parseString(raw).asJsonObject
                val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
                val user = account(state.tokens[token])
                if (path != "auth/login.php") {
                    if (user == null) throw ApiError(401, "Unauthorized: please sign in again")
                    lockReply(user)?.let { return@synchronized it }
                }
                val handler = routes[path] ?: throw ApiError(404, "Unknown endpoint $path")
                handler(Call(ex.requestMethod, query, body, user))
            } catch (e: ApiError) {
                fail(e.message ?: "Error", e.code)
            } catch (e: Exception) {
                fail("Server error: ${e.message}", 500)
            }
        }
        val env = JsonObject().apply {
            addProperty("success", reply.success)
            addProperty("message", reply.message)
            add("data", reply.data)
        }
        val bytes = gson.toJson(env).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(reply.code, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }
}

/** Refuses the request with the message unless cond holds. */
fun expect(cond: Boolean, message: String) { if (!cond) throw ApiError(message = message) }
