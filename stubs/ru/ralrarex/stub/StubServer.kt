/*
 * Serves every request under one ReentrantLock. handle turns the query and headers into a Call,
 * parses a JSON body through ingest, which swaps data: strings for stored /uploads paths, and
 * routes on the last path segment. A Fail becomes its status code and any other exception becomes
 * 400. Each POST bumps the state version. A POST to the messages endpoint also bumps the message
 * version and wakes waiting long polls, which release the lock while they await. All generated ids
 * take their number from one shared counter.
 */
package ru.ralrarex.stub

/*
 * Стенд-ин сервера fmb. Настоящий сервер здесь получить нельзя, поэтому этот небольшой сервер
 * (JDK com.sun.net.httpserver, состояние в памяти) отвечает приложению вместо него: созданный пост
 * хранится и приходит в следующем состоянии, неверный пароль отклоняется, поинты проверяются и
 * списываются. Слушает только loopback-адрес; тесты запускают его в своём процессе
 * (StubServer(port = 0).start() → свободный порт, url, stop()), main — для отдельного запуска.
 *
 * Таблица эндпоинтов — договор между FmbRepository и этим сервером. Тела запросов — JSON,
 * токен — заголовок X-FMB-Token. Ошибка — не-2xx с {"ok":false,"success":false,"error":"текст"};
 * 401 — токена нет или он неизвестен (приложение завершает сессию). Все строки-значения вида
 * data:<mime>;base64,… в телах сохраняются и заменяются адресом /uploads/<id>.<ext>.
 *
 * | метод | путь                                         | тело                                          | ответ
 * |-------|----------------------------------------------|-----------------------------------------------|------------------------------------
 * | GET   | api_state.php                                | —                                             | FullState (без токена — гостевой)
 * | GET   | api_state.php?action=version                 | —                                             | VersionEnvelope
 * | POST  | api_auth.php?action=login                    | {username, password}                          | LoginResponse (нет пароля → needsPassword)
 * | POST  | api_auth.php?action=signup                   | {username, password}                          | SignupResponse
 * | POST  | api_auth.php?action=logout                   | {}                                            | SimpleResponse
 * | POST  | api_auth.php?action=set_password             | {userId, password, oldPassword, claimToken}   | UserEnvelope (неверный старый пароль → 403; без входа — только аккаунту без пароля)
 * | POST  | api_auth.php?action=send_verification        | {userId, email}                               | SimpleResponse (код — в emailCodes)
 * | POST  | api_auth.php?action=verify_email             | {userId, code}                                | UserEnvelope
 * | POST  | api_posts.php?action=create                  | {title, content, media, communityId}          | ActionResponse
 * | POST  | api_posts.php?action=edit                    | {postId, title, content, media}               | ActionResponse
 * | POST  | api_posts.php?action=delete|like|repost      | {postId}                                      | ActionResponse
 * | POST  | api_posts.php?action=comment                 | {postId, content}                             | ActionResponse
 * | POST  | api_posts.php?action=delete_comment          | {postId, commentId}                           | ActionResponse
 * | GET   | api_messages.php?action=list&peer=&since=    | —                                             | ApiMessageResponse
 * | GET   | api_messages.php?action=wait&peer=&since=&version= | — (ждёт смены версии до 25 с)           | ApiMessageResponse (timeout=true)
 * | POST  | api_messages.php?action=send                 | Message (toUserId: id | group:<id> | fav:<id>) | ApiMessageResponse {messages:[новое]}
 * |       |                                              | (kind=group_system с новым groupName — переименование группы) |
 * | POST  | api_messages.php?action=create_group         | {name, members}                               | {ok, id}
 * | POST  | api_messages.php?action=edit                 | {messageId, text, media}                      | SimpleResponse
 * | POST  | api_messages.php?action=forward              | {messageIds, targetPeerId, groupName, members}| SimpleResponse
 * | POST  | api_messages.php?action=delete               | {messageId}                                   | SimpleResponse
 * | POST  | api_messages.php?action=react                | {messageId, emoji}                            | SimpleResponse
 * | POST  | api_messages.php?action=read                 | {peerId, messageIds}                          | SimpleResponse
 * | POST  | api_messages.php?action=status               | {toUserId, type, active}                      | SimpleResponse
 * | POST  | api_upload.php                               | {data: data-URL, kind, duration}              | {ok, url}
 * | POST  | api_communities.php?action=create            | {name, description, privacy}                  | SimpleResponse
 * | POST  | api_communities.php?action=save              | Community (целиком)                           | SimpleResponse
 * | POST  | api_communities.php?action=delete            | {communityId}                                 | SimpleResponse
 * | POST  | api_profile.php?action=save                  | User                                          | UserEnvelope
 * | POST  | api_profile.php?action=hide_online           | {hidden}                                      | UserEnvelope
 * | GET   | api_profile.php?action=stickers              | —                                             | StickersResponse (стикеры всех)
 * | POST  | api_profile.php?action=stickers              | {stickers}                                    | StickersResponse (мои)
 * | POST  | api_files.php?action=add                     | SharedFile                                    | SimpleResponse
 * | GET   | api_market.php?action=bootstrap              | —                                             | MarketBootstrap (premiumUntil, vipUntil — из User)
 * | POST  | api_market.php?action=buy-skin               | {tier, skinId}                                | {ok, points}
 * | POST  | api_market.php?action=sell-skin-bot|sell_skin| {instanceId} | {inventoryId}                  | {ok, points}
 * | POST  | api_market.php?action=list-skin|list_skin    | {instanceId} | {inventoryId, price}           | {ok, points}
 * | POST  | api_market.php?action=buy-listing            | {listingId}                                   | {ok, points}
 * | POST  | api_market.php?action=buy-privilege          | {role: premium (100) | vip (250)}, 30 дней    | {ok, points}
 * | POST  | api_market.php?action=open_case              | {caseId}                                      | {ok, points, reward:{type:"skin"|"points", skin, points}}
 * | GET   | api_support.php?action=list                  | —                                             | TicketsResponse
 * | GET   | api_support.php?action=get&id=               | —                                             | TicketResponse
 * | POST  | api_support.php?action=create                | {title, category, description}                | TicketResponse
 * | POST  | api_support.php?action=message               | {ticketId, text}                              | TicketResponse
 * | POST  | api_support.php?action=status                | {ticketId, status: open|closed}               | TicketResponse
 * | GET   | api_minecraft.php                            | —                                             | MinecraftStatus (поле minecraft)
 * | GET   | app_update.php                               | —                                             | {ok, versionCode, versionName, url}
 * | GET   | downloads/fmb.apk, …/uploads/<id>.<ext>      | —                                             | байты с их MIME-типом
 * | GET/POST | fmbpoti/api/library.php?action=…          | см. StubPoti.kt (действия PotiRepository)     |
 */

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.encodeToJsonElement
import ru.ralrarex.app.data.ApiMessageResponse
import ru.ralrarex.app.data.ChatStatus
import ru.ralrarex.app.data.Community
import ru.ralrarex.app.data.CommunityMember
import ru.ralrarex.app.data.FullState
import ru.ralrarex.app.data.JsonHelpers
import ru.ralrarex.app.data.MediaItem
import ru.ralrarex.app.data.Message
import ru.ralrarex.app.data.MinecraftPlayer
import ru.ralrarex.app.data.MinecraftPlayers
import ru.ralrarex.app.data.MinecraftStatus
import ru.ralrarex.app.data.Post
import ru.ralrarex.app.data.PostComment
import ru.ralrarex.app.data.RepostEntry
import ru.ralrarex.app.data.SharedFile
import ru.ralrarex.app.data.SupportMessage
import ru.ralrarex.app.data.SupportTicket
import ru.ralrarex.app.data.User

class StubServer(private val port: Int = 0, private val host: String = "127.0.0.1") {
    internal class Fail(val code: Int, message: String) : Exception(message)
    internal class Call(val method: String, val path: String, val query: Map<String, String>, val raw: ByteArray, val contentType: String, val token: String?) {
        var body = JsonObject(emptyMap())
    }
    internal class Raw(val mime: String, val bytes: ByteArray)
    internal class Group(val name: String, val members: List<String>)

    internal val json = Json { encodeDefaults = true; ignoreUnknownKeys = true; coerceInputValues = true; isLenient = true }
    private val lock = ReentrantLock()
    private val messagesChanged = lock.newCondition()
    private var http: HttpServer? = null
    private var pool: ExecutorService? = null

    /** Адрес сервера, например http://127.0.0.1:PORT/. */
    val url: String get() = "http://$host:${http?.address?.port ?: port}/"

    /** Сколько держится долгий опрос сообщений. */
    var pollMillis = 25_000L
    /** Последняя версия приложения и её APK (по умолчанию — текущая, обновления нет). */
    var latestVersionCode = 36
    var latestVersionName = "2.8.1"
    var apk: ByteArray = "fmb apk (stand-in)".toByteArray()
    /** Состояние игрового сервера Minecraft: сам он здесь не поднимается. */
    var minecraft = MinecraftStatus(
        online = true, players = MinecraftPlayers(1, 20, listOf("Steve")), ping = 42,
        gameName = "FMB Craft", core = "Paper", version = "1.20.4", onlinePlayers = listOf(MinecraftPlayer("Steve")),
    )
    /** Выданные коды подтверждения email: id пользователя → (email, код). Писем стенд-ин не шлёт. */
    val emailCodes = mutableMapOf<String, Pair<String, String>>()

    internal val users = linkedMapOf<String, User>()
    internal val passwords = mutableMapOf<String, String>()
    internal val tokens = mutableMapOf<String, String>()
    internal val posts = mutableListOf<Post>()
    internal val communities = linkedMapOf<String, Community>()
    internal val messages = mutableListOf<Message>()
    internal val groups = mutableMapOf<String, Group>()
    internal val statuses = mutableListOf<ChatStatus>()
    internal val files = mutableListOf<SharedFile>()
    internal val tickets = linkedMapOf<String, SupportTicket>()
    internal val uploads = mutableMapOf<String, Raw>()
    private var seq = 0
    private var version = 1L
    private var messageVersion = 1L
    /** Магазин скинов и медиатека FMBpoti. */
    internal val shop = StubMarket(this)
    internal val music = StubPoti(this)

    init {
        val t = now()
        users["u1"] = User(id = "u1", username = "admin", avatar = "AD", isAdmin = true, points = 1000, createdAt = t, lastSeen = t)
        users["u2"] = User(id = "u2", username = "anna", avatar = "AN", points = 500, following = listOf("u1"), createdAt = t)
        users["u3"] = User(id = "u3", username = "old_timer", avatar = "OT", createdAt = t) // без пароля
        passwords += mapOf("u1" to "admin123", "u2" to "anna123")
        communities["c1"] = Community("c1", "ФМБ", "Общее сообщество", "public", "u1", t, t,
            listOf(CommunityMember("u1", "admin", t), CommunityMember("u2", "member", t)))
        val pixel = store("data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")
        posts += Post(id = "p1", authorId = "u1", authorName = "admin", authorAvatar = "AD", title = "Добро пожаловать",
            content = "Первый пост #fmb", media = listOf(MediaItem("image/png", pixel)), timestamp = t, likes = listOf("u2"),
            communityId = "c1", communityName = "ФМБ")
        posts += Post(id = "p2", authorId = "u2", authorName = "anna", authorAvatar = "AN", title = "Привет",
            content = "Всем привет!", timestamp = t - 60_000, communityId = "c1", communityName = "ФМБ")
        messages += Message(id = "m1", fromUserId = "u1", toUserId = "u2", text = "Привет, Анна!", timestamp = t)
    }

    fun start(): StubServer {
        pool = Executors.newCachedThreadPool()
        http = HttpServer.create(InetSocketAddress(host, port), 0).apply {
            createContext("/") { handle(it) }
            executor = pool
            start()
        }
        return this
    }

    fun stop() {
        http?.stop(0)
        pool?.shutdownNow()
        http = null
    }

    // ---- помощники ----------------------------------------------------------

    internal fun now() = System.currentTimeMillis()
    internal fun newId(prefix: String) = "$prefix-${++seq}"
    internal fun fail(code: Int, message: String): Nothing = throw Fail(code, message)
    internal inline fun <reified T> enc(value: T): JsonElement = json.encodeToJsonElement(value)

    internal fun obj(vararg pairs: Pair<String, Any?>) = JsonObject(pairs.associate { (k, v) ->
        k to when (v) {
            null -> JsonNull
            is JsonElement -> v
            is Number -> JsonPrimitive(v)
            is Boolean -> JsonPrimitive(v)
            else -> JsonPrimitive(v.toString())
        }
    })

    internal fun ok(vararg pairs: Pair<String, Any?>) = obj("ok" to true, "success" to true, *pairs)

    internal fun JsonObject.str(vararg keys: String) =
        keys.firstNotNullOfOrNull { (this[it] as? JsonPrimitive)?.contentOrNull }.orEmpty()

    internal fun JsonObject.media(): List<MediaItem> = json.decodeFromJsonElement(this["media"] ?: JsonArray(emptyList()))

    /** Сохранить data: URL и вернуть путь, по которому он отдаётся. */
    internal fun store(dataUrl: String): String {
        val head = dataUrl.substringBefore(',')
        val payload = dataUrl.substringAfter(',')
        val bytes = if (head.endsWith(";base64")) Base64.getMimeDecoder().decode(payload)
        else URLDecoder.decode(payload, "UTF-8").toByteArray()
        return save(head.removePrefix("data:").substringBefore(';').ifBlank { "application/octet-stream" }, bytes)
    }

    internal fun save(mime: String, bytes: ByteArray): String {
        val sub = mime.substringAfter('/').substringBefore('+').removePrefix("x-")
        val ext = mapOf("jpeg" to "jpg", "mpeg" to "mp3", "quicktime" to "mov")[sub] ?: sub.filter { it.isLetterOrDigit() }.ifBlank { "bin" }
        val name = "${newId("f")}.$ext"
        uploads[name] = Raw(mime, bytes)
        return "/uploads/$name"
    }

    private fun ingest(e: JsonElement): JsonElement = when (e) {
        is JsonObject -> JsonObject(e.mapValues { ingest(it.value) })
        is JsonArray -> JsonArray(e.map(::ingest))
        is JsonPrimitive -> if (e.isString && e.content.startsWith("data:")) JsonPrimitive(store(e.content)) else e
    }

    /** Вошедший пользователь по токену; неизвестный токен — 401. */
    internal fun viewer(c: Call): String? {
        val token = c.token ?: return null
        val id = tokens[token] ?: fail(401, "Сессия истекла")
        users[id]?.let { users[id] = it.copy(lastSeen = now()) }
        return id
    }

    internal fun me(c: Call) = viewer(c) ?: fail(401, "Войдите в аккаунт")
    internal fun user(id: String) = users[id] ?: fail(404, "Пользователь не найден")

    // ---- HTTP ---------------------------------------------------------------

    private fun handle(ex: HttpExchange) {
        var code = 200
        var mime = "application/json; charset=utf-8"
        val bytes = try {
            val uri = ex.requestURI
            val query = uri.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
                URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
            }
            val c = Call(ex.requestMethod, uri.rawPath.replace(Regex("/+"), "/"), query, ex.requestBody.readBytes(),
                ex.requestHeaders.getFirst("Content-Type").orEmpty(), ex.requestHeaders.getFirst("X-FMB-Token")?.takeIf { it.isNotBlank() })
            val result = lock.withLock {
                if ("json" in c.contentType && c.raw.isNotEmpty()) c.body = ingest(json.parseToJsonElement(c.raw.decodeToString())) as JsonObject
                route(c).also {
                    if (c.method == "POST") version++
                    if (c.method == "POST" && c.path.endsWith("api_messages.php")) { messageVersion++; messagesChanged.signalAll() }
                }
            }
            if (result is Raw) { mime = result.mime; result.bytes } else result.toString().toByteArray()
        } catch (e: Exception) {
            code = (e as? Fail)?.code ?: 400
            obj("ok" to false, "success" to false, "error" to (e.message ?: "Неверный запрос")).toString().toByteArray()
        }
        ex.responseHeaders.add("Content-Type", mime)
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun route(c: Call): Any {
        if ("/uploads/" in c.path) return uploads[c.path.substringAfter("/uploads/")] ?: fail(404, "Файл не найден")
        val action = c.query["action"].orEmpty()
        return when (c.path.substringAfterLast('/')) {
            "api_state.php" -> if (action == "version") ok("version" to version.toString()) else enc(stateFor(viewer(c)))
            "api_auth.php" -> auth(c, action)
            "api_posts.php" -> posts(c, action)
            "api_messages.php" -> messages(c, action)
            "api_upload.php" -> { me(c); c.body.str("data").takeIf { it.startsWith("/uploads/") }?.let { ok("url" to it) } ?: fail(400, "Нет данных") }
            "api_communities.php" -> communities(c, action)
            "api_profile.php" -> profile(c, action)
            "api_files.php" -> addFile(c)
            "api_market.php" -> shop.handle(c, action)
            "api_support.php" -> support(c, action)
            "api_minecraft.php" -> enc(minecraft)
            "app_update.php" -> ok("versionCode" to latestVersionCode, "versionName" to latestVersionName, "url" to "/downloads/fmb.apk")
            "fmb.apk" -> Raw("application/vnd.android.package-archive", apk)
            "library.php" -> music.handle(c, action)
            else -> fail(404, "Нет такого адреса")
        }
    }

    // ---- состояние и вход ---------------------------------------------------

    private fun stateFor(me: String?) = FullState(
        version = version.toString(), authenticated = me != null, viewerId = me.orEmpty(),
        users = users.values.map { if (it.id == me) it else it.copy(email = null, lastSeen = if (it.hideOnline) 0 else it.lastSeen) },
        posts = posts.filter { p -> communities[p.communityId.orEmpty()]?.let { it.privacy == "public" || it.members.any { m -> m.userId == me } } ?: true },
        sharedFiles = files.filter { it.visibility == "public" || it.authorId == me || me in it.allowedUserIds },
        communities = communities.values.toList(),
        directMessages = if (me == null) emptyList() else messages.filter { visible(it, me) },
        chatStatuses = if (me == null) emptyList() else activeStatuses(me),
    )

    private fun signIn(u: User): JsonObject {
        val token = UUID.randomUUID().toString()
        tokens[token] = u.id
        return ok("user" to enc(u), "authToken" to token)
    }

    private fun auth(c: Call, action: String): JsonElement {
        val b = c.body
        return when (action) {
            "login" -> {
                val u = users.values.firstOrNull { it.username.equals(b.str("username").trim(), true) } ?: fail(403, "Неверный логин или пароль")
                val pw = passwords[u.id]
                    ?: return obj("ok" to false, "needsPassword" to true, "userId" to u.id, "username" to u.username, "error" to "У аккаунта нет пароля")
                if (pw != b.str("password")) fail(403, "Неверный логин или пароль")
                signIn(u)
            }
            "signup" -> {
                val name = b.str("username").trim()
                if (name.length !in 3..32) fail(400, "Логин от 3 до 32 символов")
                if (users.values.any { it.username.equals(name, true) }) fail(409, "Логин занят")
                if (b.str("password").length < 6) fail(400, "Пароль должен быть минимум 6 символов")
                val u = User(id = newId("u"), username = name, avatar = name.take(2).uppercase(), createdAt = now(), lastSeen = now())
                users[u.id] = u
                passwords[u.id] = b.str("password")
                signIn(u)
            }
            "logout" -> { c.token?.let(tokens::remove); ok() }
            "set_password" -> {
                val target = user(b.str("userId"))
                val caller = viewer(c)
                // Аккаунт без пароля задаёт его и без входа (экран входа после needsPassword).
                val own = (caller == target.id || caller == null) && (passwords[target.id] == null || caller == target.id && passwords[target.id] == b.str("oldPassword"))
                if (!own && (caller == null || users[caller]?.isAdmin != true)) fail(403, if (caller == target.id) "Неверный текущий пароль" else "Нет прав")
                if (b.str("password").length < 6) fail(400, "Пароль должен быть минимум 6 символов")
                passwords[target.id] = b.str("password")
                ok("user" to enc(target))
            }
            "send_verification" -> {
                val id = me(c)
                if (id != b.str("userId")) fail(403, "Нет прав")
                val email = b.str("email").trim()
                if ('@' !in email) fail(400, "Введите корректный email")
                emailCodes[id] = email to (100000..999999).random().toString()
                println("[stub] код подтверждения для $email: ${emailCodes[id]?.second}")
                ok()
            }
            "verify_email" -> {
                val id = me(c)
                val (email, code) = emailCodes[id] ?: fail(400, "Код не запрошен")
                if (b.str("code") != code) fail(400, "Неверный код")
                emailCodes.remove(id)
                val u = user(id).copy(email = email, emailVerified = true)
                users[id] = u
                ok("user" to enc(u))
            }
            else -> fail(404, "Неизвестное действие")
        }
    }

    // ---- посты --------------------------------------------------------------

    private fun posts(c: Call, action: String): JsonElement {
        val me = me(c)
        val u = user(me)
        val b = c.body
        if (action == "create") {
            val community = b.str("communityId").takeIf { it.isNotBlank() }?.let { communities[it] ?: fail(404, "Сообщество не найдено") }
            if (community?.privacy == "private" && community.members.none { it.userId == me }) fail(403, "Вы не участник сообщества")
            if (b.str("title").isBlank() && b.str("content").isBlank()) fail(400, "Пустой пост")
            val p = Post(id = newId("p"), authorId = me, authorName = u.username, authorAvatar = u.avatar, title = b.str("title").trim(),
                content = b.str("content").trim(), media = b.media(), timestamp = now(), communityId = community?.id, communityName = community?.name)
            posts.add(0, p)
            return ok("action" to action, "post" to enc(p), "postId" to p.id)
        }
        val i = posts.indexOfFirst { it.id == b.str("postId") }.takeIf { it >= 0 } ?: fail(404, "Пост не найден")
        val p = posts[i]
        val mod = u.isAdmin || u.isModerator
        val updated = when (action) {
            "edit" -> {
                if (p.authorId != me && !mod) fail(403, "Нет прав")
                p.copy(title = b.str("title").trim(), content = b.str("content").trim(), media = b.media(), editedAt = now(), editedByAdmin = p.authorId != me)
            }
            "delete" -> if (p.authorId != me && !mod) fail(403, "Нет прав") else null
            "like" -> p.copy(likes = if (me in p.likes) p.likes - me else p.likes + me)
            "repost" -> p.copy(reposts = p.reposts.filterNot { it.userId == me }
                .let { if (it.size == p.reposts.size) it + RepostEntry(me, u.username, now()) else it })
            "comment" -> {
                val text = b.str("content").trim().ifEmpty { fail(400, "Пустой комментарий") }
                p.copy(comments = p.comments + PostComment(newId("c"), me, u.username, u.avatar, text, now()))
            }
            "delete_comment" -> {
                val cm = p.comments.firstOrNull { it.id == b.str("commentId") } ?: fail(404, "Комментарий не найден")
                if (cm.authorId != me && p.authorId != me && !mod) fail(403, "Нет прав")
                p.copy(comments = p.comments - cm, deletedComments = p.deletedComments + cm.id)
            }
            else -> fail(404, "Неизвестное действие")
        }
        if (updated == null) posts.removeAt(i) else posts[i] = updated
        val verb = when {
            action == "like" && me !in updated!!.likes -> "unlike"
            action == "repost" && updated!!.reposts.none { it.userId == me } -> "unrepost"
            else -> action
        }
        return ok("action" to verb, "post" to updated?.let { enc(it) }, "postId" to p.id)
    }

    // ---- сообщения ----------------------------------------------------------

    private fun inGroup(groupId: String?, me: String) = groupId != null && groups[groupId]?.members?.contains(me) == true

    private fun visible(m: Message, me: String) = m.fromUserId == me || m.toUserId == me || inGroup(m.effectiveGroupId, me)

    private fun inPeer(m: Message, me: String, peer: String?) = when {
        peer.isNullOrBlank() -> true
        peer.startsWith("group:") -> m.effectiveGroupId == peer.removePrefix("group:")
        peer.startsWith("fav:") -> m.toUserId == peer
        else -> m.effectiveGroupId == null && (m.fromUserId == me && m.toUserId == peer || m.fromUserId == peer && m.toUserId == me)
    }

    private fun activeStatuses(me: String) = statuses.filter {
        it.active && now() - it.timestamp < 10_000 && it.fromUserId != me &&
            (it.toUserId == me || it.toUserId.startsWith("group:") && inGroup(it.toUserId.removePrefix("group:"), me))
    }

    private fun deliver(me: String, m: Message): Message {
        if (m.text.isBlank() && m.media.isEmpty() && m.stickerUrl.isNullOrBlank() && m.voiceUrl.isNullOrBlank()) fail(400, "Пустое сообщение")
        val to = m.toUserId
        val gid = if (to.startsWith("group:")) to.removePrefix("group:") else null
        val base = m.copy(id = newId("m"), fromUserId = me, timestamp = now(), reactions = null, readBy = emptyList(), readAt = null, editedAt = null)
        val msg = if (gid != null) {
            var g = groups[gid] ?: fail(404, "Группа не найдена")
            if (me !in g.members) fail(403, "Вы не в группе")
            // Системное сообщение с другим названием переименовывает группу, и в прежних её сообщениях тоже.
            val rename = m.groupName?.trim().orEmpty()
            if (m.kind == "group_system" && rename.isNotEmpty() && rename != g.name) {
                g = Group(rename, g.members).also { groups[gid] = it }
                messages.replaceAll { if (it.effectiveGroupId == gid) it.copy(groupName = rename) else it }
            }
            base.copy(groupId = gid, groupName = g.name, members = g.members)
        } else {
            if (to != "fav:$me" && to !in users) fail(404, "Получатель не найден")
            base.copy(groupId = null, groupName = null, members = emptyList())
        }
        messages += msg
        return msg
    }

    private fun messages(c: Call, action: String): JsonElement {
        val me = me(c)
        val b = c.body
        val q = c.query
        fun find() = messages.firstOrNull { it.id == b.str("messageId") && visible(it, me) } ?: fail(404, "Сообщение не найдено")
        fun replace(old: Message, new: Message) { messages[messages.indexOf(old)] = new }
        return when (action) {
            "list", "wait" -> {
                val deadline = now() + pollMillis
                while (action == "wait" && messageVersion.toString() == q["version"] && now() < deadline) {
                    messagesChanged.await(deadline - now(), TimeUnit.MILLISECONDS)
                }
                // Отрицательный срок — опрос без перемен отвечает ошибкой, и клиент ждёт свою паузу перед новым.
                if (pollMillis < 0 && action == "wait" && messageVersion.toString() == q["version"]) fail(503, "Нет новых сообщений")
                val since = q["since"]?.toLongOrNull() ?: 0L
                val list = messages.filter { visible(it, me) && inPeer(it, me, q["peer"]) && it.timestamp > since }
                enc(ApiMessageResponse(list, activeStatuses(me), (list.maxOfOrNull { it.timestamp } ?: since).toString(),
                    messageVersion.toString(), timeout = action == "wait" && messageVersion.toString() == q["version"]))
            }
            "send" -> enc(ApiMessageResponse(listOf(deliver(me, json.decodeFromJsonElement<Message>(b)))))
            "create_group" -> {
                val name = b.str("name").trim()
                if (name.length < 2) fail(400, "Введи название группы")
                val members = (listOf(me) + JsonHelpers.asStringList(b["members"])).filter { it in users }.distinct()
                if (members.size < 2) fail(400, "Выбери хотя бы одного участника")
                val id = newId("g")
                groups[id] = Group(name, members)
                messages += Message(id = newId("m"), fromUserId = me, toUserId = "group:$id", kind = "group_system",
                    text = "${user(me).username} создаёт группу «$name»", timestamp = now(), groupId = id, groupName = name, members = members)
                ok("id" to id)
            }
            "edit" -> {
                val m = find()
                if (m.fromUserId != me) fail(403, "Нет прав")
                replace(m, m.copy(text = b.str("text"), media = b.media(), editedAt = now()))
                ok()
            }
            "forward" -> {
                val ids = JsonHelpers.asStringList(b["messageIds"])
                messages.filter { it.id in ids && visible(it, me) }.forEach { deliver(me, it.copy(toUserId = b.str("targetPeerId"))) }
                ok()
            }
            "delete" -> {
                val m = find()
                if (m.fromUserId != me && !user(me).isAdmin) fail(403, "Нет прав")
                messages.remove(m)
                ok()
            }
            "react" -> {
                val m = find()
                val reactions = JsonHelpers.asReactionMap(m.reactions).toMutableMap()
                val who = reactions[b.str("emoji")].orEmpty()
                reactions[b.str("emoji")] = if (me in who) who - me else who + me
                replace(m, m.copy(reactions = enc(reactions.filterValues { it.isNotEmpty() })))
                ok()
            }
            "read" -> {
                val ids = JsonHelpers.asStringList(b["messageIds"])
                messages.replaceAll {
                    if (visible(it, me) && it.fromUserId != me && me !in it.readBy && (it.id in ids || inPeer(it, me, b.str("peerId"))))
                        it.copy(readBy = it.readBy + me, readAt = now()) else it
                }
                ok()
            }
            "status" -> {
                statuses.removeAll { it.fromUserId == me && it.toUserId == b.str("toUserId") && it.type == b.str("type") }
                statuses += ChatStatus(newId("s"), me, b.str("toUserId"), b.str("type"), (b["active"] as? JsonPrimitive)?.booleanOrNull ?: true, now())
                ok()
            }
            else -> fail(404, "Неизвестное действие")
        }
    }

    // ---- сообщества, профиль, файлы -----------------------------------------

    private fun communities(c: Call, action: String): JsonElement {
        val me = me(c)
        val admin = user(me).isAdmin
        val b = c.body
        when (action) {
            "create" -> {
                val name = b.str("name").trim()
                if (name.length < 2) fail(400, "Название минимум 2 символа")
                val cm = Community(newId("c"), name, b.str("description").trim(), if (b.str("privacy") == "private") "private" else "public",
                    me, now(), now(), listOf(CommunityMember(me, "admin", now())))
                communities[cm.id] = cm
                return ok("community" to enc(cm))
            }
            "save" -> {
                val new = json.decodeFromJsonElement<Community>(b)
                val old = communities[new.id] ?: fail(404, "Сообщество не найдено")
                val role = old.members.firstOrNull { it.userId == me }?.role
                if (!admin && old.ownerId != me && role != "admin" && role != "moderator") {
                    // Участник может менять только себя: вступить (в открытое), подать или отозвать заявку, выйти.
                    fun rest(x: Community) = listOf(x.name, x.description, x.privacy, x.members.filter { it.userId != me }, x.requests.filter { it != me })
                    val mine = new.members.firstOrNull { it.userId == me }
                    val badJoin = mine != null && if (role == null) old.privacy == "private" || mine.role != "member" else mine.role != role
                    if (rest(new) != rest(old) || badJoin) fail(403, "Нет прав")
                }
                communities[old.id] = new.copy(ownerId = old.ownerId, createdAt = old.createdAt, updatedAt = now())
            }
            "delete" -> {
                val cm = communities[b.str("communityId")] ?: fail(404, "Сообщество не найдено")
                if (!admin && cm.ownerId != me) fail(403, "Удалить может только владелец")
                communities.remove(cm.id)
                posts.removeAll { it.communityId == cm.id }
            }
            else -> fail(404, "Неизвестное действие")
        }
        return ok()
    }

    private fun profile(c: Call, action: String): JsonElement {
        val me = me(c)
        val old = user(me)
        val b = c.body
        val u = when (action) {
            // Поинты, роли, привилегии и email меняет только сервер.
            "save" -> {
                val n = json.decodeFromJsonElement<User>(b)
                val name = n.username.trim().ifBlank { old.username }
                if (users.values.any { it.id != me && it.username.equals(name, true) }) fail(409, "Логин занят")
                n.copy(id = me, username = name, createdAt = old.createdAt, lastSeen = old.lastSeen, isAdmin = old.isAdmin,
                    isModerator = old.isModerator, role = old.role, points = old.points, premiumUntil = old.premiumUntil,
                    vipUntil = old.vipUntil, email = old.email, emailVerified = old.emailVerified, generatedId = old.generatedId,
                    pointsUpdatedAt = old.pointsUpdatedAt)
            }
            "hide_online" -> old.copy(hideOnline = (b["hidden"] as? JsonPrimitive)?.booleanOrNull ?: false)
            "stickers" -> if (c.method == "GET") return ok("stickers" to enc(users.values.flatMap { it.stickers }))
                else old.copy(stickers = json.decodeFromJsonElement(b["stickers"] ?: JsonArray(emptyList())))
            else -> fail(404, "Неизвестное действие")
        }
        users[me] = u
        return ok("user" to enc(u), "stickers" to enc(u.stickers))
    }

    private fun addFile(c: Call): JsonElement {
        val u = user(me(c))
        val f = json.decodeFromJsonElement<SharedFile>(c.body)
        if (f.url.isBlank()) fail(400, "Нет файла")
        val size = uploads[f.url.substringAfter("/uploads/")]?.bytes?.size?.toLong() ?: f.size
        files.add(0, f.copy(id = newId("file"), size = size, authorId = u.id, authorName = u.username, authorAvatar = u.avatar, timestamp = now()))
        return ok()
    }

    // ---- поддержка ----------------------------------------------------------

    private fun support(c: Call, action: String): JsonElement {
        val me = me(c)
        val admin = user(me).isAdmin
        val b = c.body
        fun ticket(id: String) = tickets[id]?.takeIf { admin || it.user_id == me } ?: fail(404, "Обращение не найдено")
        fun add(t: SupportTicket, text: String, system: Boolean = false): SupportTicket {
            val m = SupportMessage(newId("sm"), t.id, me, text, if (admin && !system) 1 else 0, if (system) 1 else 0, now())
            return t.copy(messages = t.messages + m, message_count = t.messages.size + 1, last_message = text,
                last_message_time = m.timestamp, updated_at = m.timestamp).also { tickets[it.id] = it }
        }
        return when (action) {
            "list" -> ok("tickets" to enc(tickets.values.filter { admin || it.user_id == me }.sortedByDescending { it.updated_at }))
            "get" -> ok("ticket" to enc(ticket(c.query["id"].orEmpty())))
            "create" -> {
                val title = b.str("title").trim()
                val text = b.str("description").trim()
                if (title.length < 3 || text.length < 10) fail(400, "Тема от 3 символов, описание от 10")
                val category = b.str("category").takeIf { it in setOf("general", "bug", "account") } ?: "general"
                ok("ticket" to enc(add(SupportTicket(id = newId("t"), user_id = me, title = title, category = category, created_at = now()), text)))
            }
            "message" -> {
                val t = ticket(b.str("ticketId"))
                if (t.status == "closed") fail(400, "Обращение закрыто")
                ok("ticket" to enc(add(t, b.str("text").trim().ifEmpty { fail(400, "Пустое сообщение") })))
            }
            "status" -> {
                val status = if (b.str("status") == "closed") "closed" else "open"
                val t = ticket(b.str("ticketId")).copy(status = status)
                ok("ticket" to enc(add(t, if (status == "closed") "Обращение закрыто" else "Обращение открыто снова", system = true)))
            }
            else -> fail(404, "Неизвестное действие")
        }
    }
}

/** Отдельный запуск: порт из аргумента (по умолчанию 8080), адрес 127.0.0.1. */
fun main(args: Array<String>) {
    val stub = StubServer(args.firstOrNull()?.toIntOrNull() ?: 8080).start()
    println("Стенд-ин сервера fmb: ${stub.url}")
}
