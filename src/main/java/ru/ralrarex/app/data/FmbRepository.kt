/*
 * Sends every app request to the JSON server over OkHttp and publishes the results as StateFlows
 * for the UI. Each request goes through send, which adds the stored token, posts a JSON body when
 * one is given, turns error replies into ServerError and ends the session on a 401; call decodes
 * the reply into a typed response, while jsonOf and post build and check simple requests. Post,
 * community, profile, sticker and market mutations, and message sends and edits, reread the whole
 * snapshot through loadState afterwards. Screens therefore observe state and currentUser rather
 * than the results of individual calls.
 */
package ru.ralrarex.app.data

import android.content.Context
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.encodeToJsonElement
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Репозиторий приложения: все запросы к серверу, кроме медиатеки (PotiRepository).
 * Адреса и тела запросов — по таблице эндпоинтов в stubs/ru/ralrarex/stub/StubServer.kt.
 * Каждая мутация после ответа перечитывает состояние; 401 на запрос с токеном завершает сессию.
 */
class FmbRepository(context: Context, val server: ServerManager) {
    /**
     * send reads the token from this store on every request, and signedIn writes the token and
     * user id into it.
     */
    val session = SessionStore(context)

    private val _currentUser = MutableStateFlow<User?>(null)
    val currentUser: StateFlow<User?> = _currentUser.asStateFlow()
    /**
     * Null until the first successful load and again after logout; each load replaces it with a
     * whole snapshot.
     */
    private val _state = MutableStateFlow<FullState?>(null)
    val state: StateFlow<FullState?> = _state.asStateFlow()
    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()
    /**
     * Only load writes this: a failed load stores its message and a successful one clears it.
     * Other failures are returned to callers as Result values.
     */
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()
    /**
     * Set when a 401 ends a session so the sign-in screen can say why; cleared by
     * consumeAuthNotice or the next sign-in.
     */
    private val _authNotice = MutableStateFlow<String?>(null)
    val authNotice: StateFlow<String?> = _authNotice.asStateFlow()
    /**
     * This is the same flow object as ConnectionStatus.state, so changes made there show up here
     * with no copying.
     */
    val connection: StateFlow<ConnState> = ConnectionStatus.state

    /**
     * ignoreUnknownKeys tolerates extra server fields, coerceInputValues replaces nulls and
     * invalid enum values with defaults, and isLenient accepts loosely quoted JSON.
     */
    private val json = Json { ignoreUnknownKeys = true; coerceInputValues = true; isLenient = true }
    // Долгий опрос сообщений держит ответ до 25 с, поэтому чтение ждёт дольше.
    private val client = OkHttpClient.Builder()
        .addInterceptor(ServerSwitchInterceptor(server))
        .addInterceptor(UploadProgressInterceptor())
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    // ---- транспорт ----------------------------------------------------------

    private suspend fun send(path: String, body: JsonElement?, auth: Boolean): JsonElement = withContext(Dispatchers.IO) {
        // A token is attached only when auth is true and non-blank; guest loads, login and signup
        // send none, so a 401 on them never expires the session.
        val token = session.token?.takeIf { auth && it.isNotBlank() }
        // The base URL is read at send time, so a server switch applies to the next request; path
        // must already carry its encoded query string.
        val request = Request.Builder().url(server.activeUrl.value + path).header("Accept", "application/json")
        if (token != null) request.header("X-FMB-Token", token)
        // Without a body the builder stays a GET; with one it POSTs the JSON text.
        if (body != null) request.post(body.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
        // execute blocks the thread, which is why send runs on Dispatchers.IO; use closes the
        // response after the body is read.
        client.newCall(request.build()).execute().use { response ->
            val parsed = runCatching { json.parseToJsonElement(response.body?.string().orEmpty()) }.getOrNull()
            // Takes the text of a top-level "error" field when the body is a JSON object;
            // otherwise it stays null.
            val message = ((parsed as? JsonObject)?.get("error") as? JsonPrimitive)?.contentOrNull
            // The session is cleared before the error is thrown, so the caller still sees a
            // failure while state and currentUser are already null.
            if (response.code == 401 && token != null) expireSession()
            // A non-2xx reply throws ServerError with the server's text, or for example "Ошибка
            // сервера (500)" when the body carried none.
            if (!response.isSuccessful) throw ServerError(response.code, message ?: "Ошибка сервера (${response.code})")
            // A successful status with an unparsable body is reported as an IOException.
            parsed ?: throw IOException("Сервер прислал не JSON")
        }
    }

    /**
     * Reified T lets callers decode by type alone; fields missing from the reply fall back to the
     * response class defaults.
     */
    private suspend inline fun <reified T> call(path: String, body: JsonElement? = null, auth: Boolean = true): T =
        json.decodeFromJsonElement(send(path, body, auth))

    /**
     * Endpoints answer with either ok or success, so either flag counts; otherwise check throws
     * with the server's error text.
     */
    private suspend fun post(path: String, vararg fields: Pair<String, Any?>): SimpleResponse =
        call<SimpleResponse>(path, jsonOf(*fields)).also { check(it.ok || it.success) { it.error ?: "Ошибка" } }

    /**
     * Nulls become explicit JSON null rather than being omitted, and a list becomes an array of
     * strings, so listOf(1, 2) is sent as ["1","2"].
     */
    private fun jsonOf(vararg fields: Pair<String, Any?>): JsonObject = buildJsonObject {
        for ((key, value) in fields) put(key, when (value) {
            null -> JsonNull
            is JsonElement -> value
            is Boolean -> JsonPrimitive(value)
            is Number -> JsonPrimitive(value)
            is List<*> -> JsonArray(value.map { JsonPrimitive(it.toString()) })
            else -> JsonPrimitive(value.toString())
        })
    }

    /**
     * logout does not touch authNotice, so the notice is set after it and survives the reset.
     */
    private fun expireSession() {
        logout()
        _authNotice.value = "сессия истекла, войдите снова"
    }

    /**
     * The token and user id are stored before loadState so that this reload is sent with the new
     * token. A failed reload still returns Success, using the user from the sign-in reply.
     */
    private suspend fun signedIn(user: User, token: String): AuthResult {
        session.token = token
        session.userId = user.id
        _currentUser.value = user
        _authNotice.value = null
        loadState()
        return AuthResult.Success(_currentUser.value ?: user)
    }

    // ---- вход, сессия, состояние --------------------------------------------

    suspend fun login(username: String, password: String): AuthResult = try {
        // Sent without a token, so a stale session cannot interfere and a 401 here never triggers
        // expireSession.
        val r = call<LoginResponse>("api_auth.php?action=login", jsonOf("username" to username, "password" to password), auth = false)
        when {
            // needsPassword is checked first and wins even when ok is false, carrying the user id
            // and name back to the caller.
            r.needsPassword -> AuthResult.NeedsPassword(r.userId.orEmpty(), r.username ?: username, r.error.orEmpty())
            // A reply flagged ok but lacking the user or a non-blank token is still treated as a
            // failed sign-in.
            !r.ok || r.user == null || r.authToken.isNullOrBlank() -> AuthResult.Error(r.error ?: "Не удалось войти")
            else -> signedIn(r.user, r.authToken)
        }
    } catch (e: Exception) {
        // Every exception, including ServerError and timeouts, becomes an Error carrying its
        // message.
        AuthResult.Error(e.message ?: "Сервер недоступен")
    }

    suspend fun signup(username: String, password: String): AuthResult = try {
        val r = call<SignupResponse>("api_auth.php?action=signup", jsonOf("username" to username, "password" to password), auth = false)
        if (!r.ok || r.user == null || r.authToken.isNullOrBlank()) AuthResult.Error(r.error ?: "Не удалось зарегистрироваться")
        else signedIn(r.user, r.authToken)
    } catch (e: Exception) {
        AuthResult.Error(e.message ?: "Сервер недоступен")
    }

    /**
     * Empty oldPassword or claimToken are sent as empty strings, not left out of the body.
     */
    suspend fun setPassword(userId: String, password: String, oldPassword: String = "", claimToken: String = ""): Result<Unit> = runCatching {
        val r = call<UserEnvelope>("api_auth.php?action=set_password",
            jsonOf("userId" to userId, "password" to password, "oldPassword" to oldPassword, "claimToken" to claimToken))
        check(r.ok) { r.error ?: "Не удалось сменить пароль" }
    }

    suspend fun sendVerification(userId: String, email: String): Result<Unit> = runCatching {
        // post throws when neither flag is set, and runCatching turns that into a failed Result.
        post("api_auth.php?action=send_verification", "userId" to userId, "email" to email)
        Unit
    }

    suspend fun verifyEmail(userId: String, code: String): Result<Unit> = runCatching {
        val r = call<UserEnvelope>("api_auth.php?action=verify_email", jsonOf("userId" to userId, "code" to code))
        check(r.ok) { r.error ?: "Неверный код" }
        // Verification changes the user record, so the snapshot is reread before reporting
        // success.
        loadState()
        Unit
    }

    /** GET api_state.php: снимок состояния; вошедший пользователь — users[viewerId]. */
    suspend fun loadState(): Result<FullState> = load(auth = true)

    /** Состояние глазами гостя: запрос без токена. */
    suspend fun loadGuestState(): Result<FullState> = load(auth = false)

    /**
     * loading stays true for the whole request and is reset in also, after either outcome.
     */
    private suspend fun load(auth: Boolean): Result<FullState> {
        _loading.value = true
        return runCatching { call<FullState>("api_state.php", auth = auth) }
            .onSuccess { s ->
                _state.value = s
                // currentUser comes from the snapshot's users map; an unauthenticated snapshot
                // clears it even if a token is still stored.
                _currentUser.value = if (s.authenticated) s.user(s.viewerId) else null
                _error.value = null
            }
            .onFailure { _error.value = it.message }
            .also { _loading.value = false }
    }

    /** Дешёвая проверка версии: состояние перечитывается, только если оно изменилось. */
    suspend fun ping(): Boolean = runCatching {
        // With no snapshot yet, any version differs from null and triggers a full load; any
        // exception makes ping return false.
        val v = call<VersionEnvelope>("api_state.php?action=version")
        if (v.version != _state.value?.version) loadState()
        v.ok
    }.getOrDefault(false)

    suspend fun refreshAfterServerChange(): Result<FullState> {
        // The server is resolved first so the reload goes to whichever address resolve selects;
        // its return value is not checked.
        server.resolve()
        return loadState()
    }

    /** Повторная проверка связи (кнопка баннера на экране входа). */
    suspend fun revalidateConnectivity() {
        // The banner shows connecting at once; when resolve returns null no reload is attempted.
        ConnectionStatus.connecting()
        if (server.resolve() != null) loadState()
    }

    /**
     * Clears only local state; the server is told through logoutRemote, which needs the stored
     * token and so has to run first.
     */
    fun logout() {
        session.clearAuth()
        _currentUser.value = null
        _state.value = null
    }

    suspend fun logoutRemote(): Result<Unit> = runCatching {
        // With no fields, post sends an empty JSON object as the body.
        post("api_auth.php?action=logout")
        Unit
    }

    fun consumeAuthNotice() {
        _authNotice.value = null
    }

    // ---- посты --------------------------------------------------------------

    private suspend fun postAction(action: String, vararg fields: Pair<String, Any?>): Post? {
        // Only success is checked here, not ok; the returned post may be null even on success.
        val r = call<ActionResponse>("api_posts.php?action=$action", jsonOf(*fields))
        check(r.success) { r.error ?: "Ошибка" }
        loadState()
        return r.post
    }

    /**
     * Media is sent as a JSON array, and a null community is sent as a JSON null communityId.
     */
    suspend fun createPost(title: String, content: String, media: List<MediaItem> = emptyList(), community: Community? = null): Result<Post?> =
        runCatching { postAction("create", "title" to title, "content" to content, "media" to json.encodeToJsonElement(media), "communityId" to community?.id) }

    suspend fun editPost(postId: String, title: String, content: String, media: List<MediaItem>): Result<Post?> =
        runCatching { postAction("edit", "postId" to postId, "title" to title, "content" to content, "media" to json.encodeToJsonElement(media)) }

    /**
     * Any failure, including its message, collapses to false.
     */
    suspend fun deletePost(postId: String): Boolean = runCatching { postAction("delete", "postId" to postId) }.isSuccess

    suspend fun toggleLike(postId: String): Result<Post?> = runCatching { postAction("like", "postId" to postId) }

    suspend fun toggleRepost(postId: String): Result<Post?> = runCatching { postAction("repost", "postId" to postId) }

    suspend fun addComment(postId: String, content: String): Result<Post?> =
        runCatching { postAction("comment", "postId" to postId, "content" to content) }

    suspend fun deleteComment(postId: String, commentId: String): Result<Post?> =
        runCatching { postAction("delete_comment", "postId" to postId, "commentId" to commentId) }

    // ---- сообщения ----------------------------------------------------------

    private fun peerQuery(peerId: String?, since: Long) =
        "&since=$since" + if (peerId != null) "&peer=" + java.net.URLEncoder.encode(peerId, "UTF-8") else ""

    /**
     * Throws whenever the reply carries an error field, even with a 2xx status.
     */
    private fun ApiMessageResponse.checked() = also { r -> r.error?.let { throw IOException(it) } }

    /**
     * With peer "a b" and since 0 the query gains "&since=0&peer=a+b"; without a peer only since
     * is sent.
     */
    suspend fun loadMessages(peerId: String?, since: Long = 0L): Result<ApiMessageResponse> = runCatching {
        call<ApiMessageResponse>("api_messages.php?action=list" + peerQuery(peerId, since)).checked()
    }

    /** Долгий опрос: сервер отвечает, когда версия сообщений сменилась, либо timeout=true. */
    suspend fun waitMessages(peerId: String?, since: Long, version: String): Result<ApiMessageResponse> = runCatching {
        // The server holds this request up to 25 s, within the client's 60-second read timeout.
        call<ApiMessageResponse>("api_messages.php?action=wait&version=$version" + peerQuery(peerId, since)).checked()
    }

    suspend fun sendMessage(
        toUserId: String,
        text: String,
        kind: String = "text",
        media: List<MediaItem> = emptyList(),
        sticker: Sticker? = null,
        replyTo: ReplyTo? = null,
        groupName: String? = null,
        members: List<String> = emptyList(),
        voiceUrl: String? = null,
        duration: Int? = null
    ): Result<Message> = runCatching {
        // A sticker is split into its url, name and pack id; fields not passed keep the Message
        // defaults.
        val message = Message(
            toUserId = toUserId, kind = kind, text = text, media = media,
            stickerUrl = sticker?.url, stickerName = sticker?.name, stickerPackId = sticker?.packId,
            replyTo = replyTo, groupName = groupName, members = members, voiceUrl = voiceUrl, duration = duration,
        )
        // The whole Message object is serialized as the request body.
        val r = call<ApiMessageResponse>("api_messages.php?action=send", json.encodeToJsonElement(message)).checked()
        loadState()
        // The first returned message is taken as the sent one; an empty list fails the call even
        // though state was already reloaded.
        r.messages.firstOrNull() ?: throw IOException("Сообщение не отправлено")
    }

    /** Создать группу; результат — её id (диалог "group:<id>"). */
    suspend fun createGroup(name: String, memberIds: List<String>): Result<String> = runCatching {
        // send is used directly because the reply is read only for its id field.
        val r = send("api_messages.php?action=create_group", jsonOf("name" to name, "members" to memberIds), auth = true)
        val id = ((r as? JsonObject)?.get("id") as? JsonPrimitive)?.contentOrNull
        loadState()
        // State is reloaded even when no id came back and the call then fails.
        id ?: throw IOException("Не удалось создать группу")
    }

    /**
     * post throws on a failed flag, so the reload runs only after a successful action.
     */
    private suspend fun messageAction(action: String, vararg fields: Pair<String, Any?>): Result<Unit> = runCatching {
        post("api_messages.php?action=$action", *fields)
        loadState()
        Unit
    }

    suspend fun editMessage(messageId: String, text: String, media: List<MediaItem>) =
        messageAction("edit", "messageId" to messageId, "text" to text, "media" to json.encodeToJsonElement(media))

    suspend fun forwardMessages(messageIds: List<String>, targetPeerId: String, groupName: String? = null, members: List<String> = emptyList()) =
        messageAction("forward", "messageIds" to messageIds, "targetPeerId" to targetPeerId, "groupName" to groupName, "members" to members)

    suspend fun deleteMessage(messageId: String) = messageAction("delete", "messageId" to messageId)

    suspend fun addReaction(messageId: String, emoji: String) = messageAction("react", "messageId" to messageId, "emoji" to emoji)

    /**
     * With no extra messages an empty messageIds array is still sent.
     */
    suspend fun markMessagesRead(peerId: String, extra: List<Message> = emptyList()) =
        messageAction("read", "peerId" to peerId, "messageIds" to extra.map { it.id })

    /** Статус «печатает/записывает» живёт несколько секунд, состояние ради него не перечитывается. */
    suspend fun sendChatStatus(toUserId: String, type: String, active: Boolean): Result<Unit> = runCatching {
        // No reload follows, unlike the other message actions.
        post("api_messages.php?action=status", "toUserId" to toUserId, "type" to type, "active" to active)
        Unit
    }

    /** Загрузить data: URL на сервер; результат — адрес сохранённого файла. */
    private suspend fun upload(dataUrl: String, kind: String, duration: Int): Result<String> = runCatching {
        // The file travels inline as a data: URL inside the JSON body; duration is sent with both
        // voice and video.
        val r = send("api_upload.php", jsonOf("data" to dataUrl, "kind" to kind, "duration" to duration), auth = true)
        ((r as? JsonObject)?.get("url") as? JsonPrimitive)?.contentOrNull ?: throw IOException("Сервер не вернул адрес")
    }

    suspend fun uploadVoice(dataUrl: String, duration: Int) = upload(dataUrl, "voice", duration)

    suspend fun uploadVideo(dataUrl: String, duration: Int) = upload(dataUrl, "video", duration)

    // ---- сообщества, профиль, файлы, стикеры ---------------------------------

    private suspend fun saveAndReload(path: String, body: JsonElement): Result<Unit> = runCatching {
        // Both ok and success are accepted, as in post, and the reload runs only after the check
        // passes.
        val r = call<SimpleResponse>(path, body)
        check(r.ok || r.success) { r.error ?: "Ошибка" }
        loadState()
        Unit
    }

    suspend fun createCommunity(name: String, description: String, privacy: String) =
        saveAndReload("api_communities.php?action=create", jsonOf("name" to name, "description" to description, "privacy" to privacy))

    /** Сохраняется весь объект: вступление, заявки, роли и выход правятся на клиенте. */
    suspend fun saveCommunity(community: Community) =
        saveAndReload("api_communities.php?action=save", json.encodeToJsonElement(community))

    suspend fun deleteCommunity(communityId: String) =
        saveAndReload("api_communities.php?action=delete", jsonOf("communityId" to communityId))

    suspend fun addSharedFile(file: SharedFile) = saveAndReload("api_files.php?action=add", json.encodeToJsonElement(file))

    private suspend fun saveUser(path: String, body: JsonElement): Result<User> = runCatching {
        val r = call<UserEnvelope>(path, body)
        // Requires both the ok flag and a user object in the reply.
        check(r.ok && r.user != null) { r.error ?: "Не удалось сохранить профиль" }
        // currentUser is updated from the reply at once, then loadState replaces it with the
        // snapshot's copy.
        _currentUser.value = r.user
        loadState()
        r.user
    }

    suspend fun saveProfile(user: User) = saveUser("api_profile.php?action=save", json.encodeToJsonElement(user))

    suspend fun saveHideOnline(hidden: Boolean) = saveUser("api_profile.php?action=hide_online", jsonOf("hidden" to hidden))

    /** Все стикеры всех пользователей (паки берутся по packId). */
    suspend fun loadStickers(): Result<List<Sticker>> = runCatching {
        // Sent without a body, so this is a GET to the same endpoint that saveMyStickers POSTs to.
        val r = call<StickersResponse>("api_profile.php?action=stickers")
        check(r.ok) { r.error ?: "Ошибка" }
        r.stickers
    }

    suspend fun saveMyStickers(stickers: List<Sticker>): Result<List<Sticker>> = runCatching {
        // The full list replaces the user's stickers; the reply returns the saved list.
        val r = call<StickersResponse>("api_profile.php?action=stickers", jsonOf("stickers" to json.encodeToJsonElement(stickers)))
        check(r.ok) { r.error ?: "Не удалось сохранить стикеры" }
        loadState()
        r.stickers
    }

    /**
     * Identical to saveMyStickers.
     */
    suspend fun saveStickers(stickers: List<Sticker>) = saveMyStickers(stickers)

    suspend fun addStickersToMine(fromPack: List<Sticker>): Result<List<Sticker>> {
        // Stickers already owned keep their order and only new ids are appended: mine [a, b] plus
        // pack [b, c] gives [a, b, c]. With no current user the pack alone is saved.
        val mine = _currentUser.value?.stickers.orEmpty()
        return saveMyStickers(mine + fromPack.filter { s -> mine.none { it.id == s.id } })
    }

    // ---- магазин ------------------------------------------------------------

    suspend fun loadMarket(): Result<MarketBootstrap> = market(auth = true)

    /**
     * Fetches the market bootstrap without a token, for guests.
     */
    suspend fun loadMarketPublic(): Result<MarketBootstrap> = market(auth = false)

    private suspend fun market(auth: Boolean): Result<MarketBootstrap> = runCatching {
        val r = call<MarketBootstrap>("api_market.php?action=bootstrap", auth = auth)
        check(r.ok) { r.error ?: "Магазин недоступен" }
        r
    }

    /** Действие магазина; поинты списывает и проверяет сервер, затем перечитывается состояние. */
    suspend fun marketAction(action: String, payload: Map<String, String> = emptyMap()): Result<Unit> =
        marketActionRaw(action, payload).map { }

    suspend fun marketActionRaw(action: String, payload: Map<String, String> = emptyMap()): Result<JsonObject> = runCatching {
        // Every payload value is sent as a JSON string.
        val r = send("api_market.php?action=$action", JsonObject(payload.mapValues { JsonPrimitive(it.value) }), auth = true)
        // The same reply is decoded once for its flags and then returned raw so callers can read
        // action-specific fields.
        val simple = json.decodeFromJsonElement<SimpleResponse>(r)
        check(simple.ok || simple.success) { simple.error ?: "Ошибка" }
        loadState()
        // A successful reply that is not a JSON object makes this cast throw, which runCatching
        // reports as a failure.
        r as JsonObject
    }

    // ---- поддержка ----------------------------------------------------------

    suspend fun loadTickets(): Result<List<SupportTicket>> = runCatching {
        // Tickets are returned directly; the shared snapshot is not reloaded.
        val r = call<TicketsResponse>("api_support.php?action=list")
        check(r.success) { r.error ?: "Ошибка" }
        r.tickets
    }

    /**
     * Succeeds only when success is set and a ticket object came back.
     */
    private suspend fun ticket(path: String, body: JsonElement? = null): Result<SupportTicket> = runCatching {
        val r = call<TicketResponse>(path, body)
        check(r.success && r.ticket != null) { r.error ?: "Ошибка" }
        r.ticket
    }

    /**
     * The ticket id is URL-encoded into the query string and the request is a GET.
     */
    suspend fun loadTicket(ticketId: String) = ticket("api_support.php?action=get&id=" + java.net.URLEncoder.encode(ticketId, "UTF-8"))

    suspend fun createTicket(title: String, category: String, description: String) =
        ticket("api_support.php?action=create", jsonOf("title" to title, "category" to category, "description" to description))

    suspend fun sendSupportMessage(ticketId: String, text: String) =
        ticket("api_support.php?action=message", jsonOf("ticketId" to ticketId, "text" to text))

    /**
     * reopen true sends status "open", otherwise "closed".
     */
    suspend fun closeTicket(ticketId: String, reopen: Boolean = false) =
        ticket("api_support.php?action=status", jsonOf("ticketId" to ticketId, "status" to if (reopen) "open" else "closed"))

    // ---- Minecraft ----------------------------------------------------------

    suspend fun loadMinecraft(): Result<MinecraftStatus> = runCatching { call<MinecraftStatus>("api_minecraft.php") }
}
