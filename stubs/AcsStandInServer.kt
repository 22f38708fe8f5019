// Stand-in for the access-control (ACS) server, which can't be had here: a small working
// Ktor server that does the real work (login, users, gate opening, visits) on its own small data set.
package acs.standin

import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.Application
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.ServerReady
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.request.receive
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext
import io.ktor.server.routing.get
import io.ktor.server.routing.patch
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.*
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

data class StandInUser(
    val id: Long, val login: String, var password: String, var name: String,
    var photo: String, var position: String, val roles: List<String>, var blocked: Boolean,
)

data class Gate(val id: Long, val code: Long)

data class Visit(val id: Long, val userId: Long, val gateId: Long, val createdAt: String, val visitType: String)

private val TIME_FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")
private val ROLE_IDS = mapOf("ROLE_USER" to 1, "ROLE_ADMIN" to 2)

class AcsStandInServer {
    private val users: Map<String, StandInUser> = listOf(
        StandInUser(1, "ivanov", "password1", "Иван Иванов", "", "Инженер", listOf("ROLE_USER"), false),
        StandInUser(2, "admin", "adminpass1", "Анна Смирнова", "", "Администратор", listOf("ROLE_USER", "ROLE_ADMIN"), false),
        StandInUser(3, "petrov", "password2", "Пётр Петров", "", "Техник", listOf("ROLE_USER"), false),
    ).associateBy { it.login }
    private val gates = listOf(Gate(1, 123456), Gate(2, 777001))
    private val tokens = ConcurrentHashMap<String, String>()
    private val visitIds = AtomicLong()
    private var server: EmbeddedServer<*, *>? = null

    val visits: MutableList<Visit> = CopyOnWriteArrayList()

    init {
        val ivanovStart = LocalDateTime.of(2024, 12, 1, 8, 0)
        for (i in 0..14) addVisit(1, if (i % 2 == 0) 1 else 2, ivanovStart.plusHours(i.toLong()), if (i % 2 == 0) "APP" else "CARD")
        val petrovStart = LocalDateTime.of(2024, 12, 2, 9, 0)
        for (i in 0..2) addVisit(3, 1, petrovStart.plusHours(i.toLong()), "APP")
    }

    fun user(login: String): StandInUser? = users[login]

    fun start(port: Int = 0): Int {
        val started = create(port).start(wait = false)
        server = started
        return runBlocking { started.engine.resolvedConnectors().first().port }
    }

    fun stop() {
        server?.stop(100, 1000)
        server = null
    }

    internal fun serve(port: Int, onReady: () -> Unit) {
        val created = create(port).also { server = it }
        created.monitor.subscribe(ServerReady) { onReady() }
        created.start(wait = true)
    }

    private fun create(port: Int) = embeddedServer(CIO, port = port, host = "127.0.0.1") { routes() }

    private fun addVisit(userId: Long, gateId: Long, at: LocalDateTime, type: String) {
        visits += Visit(visitIds.incrementAndGet(), userId, gateId, at.format(TIME_FORMAT), type)
    }

    private fun Application.routes() = routing {
        get("/api/utils/ping") { call.reply(200) }

        post("/api/auth/login") {
            val body = call.jsonBody() ?: return@post call.reply(400, "Bad request")
            val user = users[body.text("login")]
            if (user == null || user.password != body.text("password")) return@post call.reply(401, "Unauthorized")
            val access = UUID.randomUUID().toString()
            tokens[access] = user.login
            call.replyJson(buildJsonObject {
                putJsonObject("tokens") { put("accessToken", access); put("refreshToken", UUID.randomUUID().toString()) }
                put("user", user.toJson())
            })
        }

        get("/api/users/me") { caller()?.let { call.replyJson(it.toJson()) } }

        get("/api/users/login/{login}") { adminTarget()?.let { call.replyJson(it.toJson()) } }

        patch("/api/users/login/{login}") {
            val user = adminTarget() ?: return@patch
            val body = call.jsonBody() ?: return@patch call.reply(400, "Bad request")
            synchronized(user) {
                body.text("password")?.let { user.password = it }
                body.text("name")?.let { user.name = it }
                body.text("photo")?.let { user.photo = it }
                body.text("position")?.let { user.position = it }
                user.blocked = (body["isACSBlocked"] as? JsonPrimitive)?.booleanOrNull ?: false
            }
            call.replyJson(user.toJson())
        }

        post("/api/acs/open") {
            val user = caller() ?: return@post
            if (user.blocked) return@post call.reply(401, "Blocked")
            val body = call.jsonBody()
            val gate = body?.text("code")?.toLongOrNull()?.let { code -> gates.find { it.code == code } }
                ?: return@post call.reply(400, "Unknown gate")
            val now = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS)
            addVisit(user.id, gate.id, now, body.text("visitType") ?: "APP")
            call.reply(200, "OK")
        }

        get("/api/acs/visits/me") { caller()?.let { replyVisits(it) } }

        get("/api/acs/visits/login/{login}") { adminTarget()?.let { replyVisits(it) } }
    }

    private suspend fun RoutingContext.caller(): StandInUser? {
        val header = call.request.headers[HttpHeaders.Authorization]
        val token = header?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }?.substring(7)?.trim()
        return token?.let { tokens[it] }?.let { users[it] } ?: null.also { call.reply(401, "Unauthorized") }
    }

    private suspend fun RoutingContext.adminTarget(): StandInUser? {
        val me = caller() ?: return null
        if ("ROLE_ADMIN" !in me.roles) return null.also { call.reply(403, "Forbidden") }
        return users[call.parameters["login"]] ?: null.also { call.reply(404, "Not found") }
    }

    private suspend fun RoutingContext.replyVisits(user: StandInUser) {
        val page = call.request.queryParameters["page"]?.toIntOrNull()?.coerceAtLeast(0) ?: 0
        val size = call.request.queryParameters["size"]?.toIntOrNull()?.coerceAtLeast(0) ?: 10
        val content = visits.filter { it.userId == user.id }
            .sortedWith(compareByDescending<Visit> { it.createdAt }.thenByDescending { it.id })
            .drop(minOf(page.toLong() * size, Int.MAX_VALUE.toLong()).toInt()).take(size)
        call.replyJson(buildJsonObject {
            putJsonArray("content") {
                content.forEach { v ->
                    addJsonObject {
                        put("id", v.id); put("userId", v.userId); put("gateId", v.gateId)
                        put("createdAt", v.createdAt); put("visitType", v.visitType)
                    }
                }
            }
        })
    }
}

private fun StandInUser.toJson() = synchronized(this) {
    buildJsonObject {
        put("id", id); put("login", login); put("name", name); put("photo", photo); put("position", position)
        putJsonArray("roles") { roles.forEach { role -> addJsonObject { put("id", ROLE_IDS[role]); put("name", role) } } }
        put("acsblocked", blocked)
    }
}

private fun JsonObject.text(key: String): String? = (this[key] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content

private suspend fun ApplicationCall.jsonBody(): JsonObject? =
    runCatching { Json.parseToJsonElement(String(receive<ByteArray>(), Charsets.UTF_8)) as? JsonObject }.getOrNull()

// Status without reason phrase: the client matches e.g. "401 " in the status line.
private suspend fun ApplicationCall.reply(code: Int, text: String = "") =
    respondText(text, ContentType.Text.Plain, HttpStatusCode(code, ""))

private suspend fun ApplicationCall.replyJson(body: JsonElement) =
    respondText(body.toString(), ContentType.Application.Json, HttpStatusCode(200, ""))

fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toInt() ?: 8086
    AcsStandInServer().serve(port) { println("ACS stand-in server: http://127.0.0.1:$port") }
}
