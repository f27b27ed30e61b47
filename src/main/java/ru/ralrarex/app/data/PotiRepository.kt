/*
 * Wraps the library.php HTTP API for playlists ("shelves") and tracks, and stores downloaded
 * tracks in a local offline store. Public suspend methods switch to the IO dispatcher, call the
 * blocking open/post/read helpers and wrap any exception in a Result. home and playlist save each
 * successful response in files/poti_cache and parse the cached copy when the network call fails,
 * but only once appContext is set. The offline index maps playlistId to trackId to file name; it
 * is loaded once into indexCache, changed in place by download and removeDownload, and written
 * back with saveOfflineIndex.
 */
package ru.ralrarex.app.data

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

// ---------------------------------------------------------------------------
// HTTP-клиент к api/library.php
// ---------------------------------------------------------------------------

/**
 * Репозиторий «Мои треки» (api/library.php).
 * Сетевые запросы выполняются в blocking-методах, публичные suspend-методы
 * переключаются на IO-диспетчер. Ошибки сервера кидают IOException с
 * текстом из поля `error` (Result ловит их в runCatching).
 *
 * Офлайн-хранилище: files/poti_offline/ с индексом index.json.
 */
object PotiRepository {
    /**
     * Path appended to baseUrl for every API call; track files in download are fetched from
     * resolve(src) instead.
     */
    private const val API = "api/library.php"

    /**
     * Контекст для локального кэша ответов (files/poti_cache/); пока он не
     * задан, кэш не пишется и не читается.
     */
    @Volatile
    var appContext: android.content.Context? = null

    /**
     * Поставщик токена авторизации; null или пустой токен — запрос уходит
     * без него.
     */
    @Volatile
    var tokenProvider: (() -> String?)? = null

    /** Корень API: {активный сервер}/fmbpoti/. */
    fun baseUrl(): String = "${ServerUrl.current.ifBlank { "" }.trimEnd('/')}/fmbpoti/"

    /**
     * Абсолютный URL: относительный путь дополняется [baseUrl], а готовые
     * http(s)-ссылки переписываются через [ServerUrl.rewriteAbsolute].
     */
    fun resolve(path: String): String {
        // Example: " /audio/a.mp3 " is trimmed, loses its leading slash and becomes baseUrl() +
        // "audio/a.mp3"; a blank path gives "" so callers can skip it.
        val p = path.trim()
        if (p.isBlank()) return ""
        return if (p.startsWith("http://", true) || p.startsWith("https://", true)) {
            ServerUrl.rewriteAbsolute(p)
        } else baseUrl() + p.trimStart('/')
    }

    /** Открыть GET-запрос к library.php. */
    private fun open(action: String, params: Map<String, String> = emptyMap()): HttpURLConnection {
        // URLEncoder encodes a space as '+', so open("playlist", mapOf("id" to "a b")) builds
        // "?action=playlist&id=a+b".
        val query = buildString {
            append("?action=").append(URLEncoder.encode(action, "UTF-8"))
            for ((k, v) in params) {
                append('&').append(URLEncoder.encode(k, "UTF-8"))
                    .append('=').append(URLEncoder.encode(v, "UTF-8"))
            }
        }
        // Timeouts are 7 s to connect and 30 s between reads; exceeding them throws, which home
        // and playlist treat as a cue to use the cache.
        return (URL(baseUrl() + API + query).openConnection() as HttpURLConnection).apply {
            connectTimeout = 7000
            readTimeout = 30000
            requestMethod = "GET"
            // The token header is added only when the provider exists and returns a non-blank
            // string.
            tokenProvider?.invoke()?.takeIf { it.isNotBlank() }?.let {
                setRequestProperty("X-FMB-Token", it)
            }
        }
    }

    /** Прочитать ответ (успешный или error-тело) и вернуть его текст. */
    private fun read(conn: HttpURLConnection): String {
        // Reading responseCode sends the request; for a non-2xx code the body comes from
        // errorStream, which may be null and then gives "".
        val code = conn.responseCode
        val body = (if (code in 200..299) conn.inputStream else conn.errorStream)
            ?.bufferedReader()?.use { it.readText() } ?: ""
        // The connection is closed before any error is thrown, so each failure path below has
        // already released it.
        conn.disconnect()
        if (code !in 200..299) {
            // A JSON body like {"error":"text"} yields IOException("text"); a non-JSON or empty
            // body falls back to the message with the numeric status code.
            val msg = runCatching { JSONObject(body).optString("error") }
                .getOrNull()?.takeIf { it.isNotBlank() }
            throw IOException(msg ?: "Ошибка сервера ($code)")
        }
        return body
    }

    private fun get(action: String, params: Map<String, String> = emptyMap()): JSONObject =
        JSONObject(read(open(action, params)))

    /** POST с JSON-телом (мутации полок и импорт ссылок). */
    private fun post(action: String, body: JSONObject, readTimeoutMs: Int = 30000): JSONObject {
        // Only action goes in the query string; every other parameter travels in the JSON body.
        val conn = (URL(baseUrl() + API + "?action=" + URLEncoder.encode(action, "UTF-8"))
            .openConnection() as HttpURLConnection).apply {
            connectTimeout = 7000
            this.readTimeout = readTimeoutMs
            requestMethod = "POST"
            doOutput = true
            setRequestProperty("Content-Type", "application/json; charset=utf-8")
            tokenProvider?.invoke()?.takeIf { it.isNotBlank() }?.let {
                setRequestProperty("X-FMB-Token", it)
            }
        }
        // Writing the body and closing the stream comes before read, which then gets the response
        // code and parses the reply.
        conn.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
        return JSONObject(read(conn))
    }

    /**
     * A null object becomes a playlist with empty id and title; for missing keys optString,
     * optInt, optBoolean and optLong give "", 0, false and 0.
     */
    private fun playlistFrom(o: JSONObject?): PotiPlaylist {
        o ?: return PotiPlaylist("", "")
        return PotiPlaylist(
            id = o.optString("id"),
            title = o.optString("title"),
            cover = o.optString("cover"),
            count = o.optInt("count"),
            ownerId = o.optString("ownerId"),
            ownerName = o.optString("ownerName"),
            isMine = o.optBoolean("isMine"),
            isSystem = o.optBoolean("isSystem"),
            isSaved = o.optBoolean("isSaved"),
            createdAt = o.optLong("createdAt"),
        )
    }

    private fun playlistsFrom(arr: JSONArray?): List<PotiPlaylist> {
        arr ?: return emptyList()
        // Entries that are not JSON objects are dropped instead of failing the whole list.
        return (0 until arr.length()).mapNotNull { i ->
            arr.optJSONObject(i)?.let(::playlistFrom)
        }
    }

    /** JSON-трек → PotiTrack. */
    private fun trackFrom(o: JSONObject): PotiTrack = PotiTrack(
        id = o.optString("id"),
        title = o.optString("title"),
        src = o.optString("src"),
        createdAt = o.optLong("createdAt"),
    )

    /**
     * The directory is created on first use, so writeCache never fails just for a missing folder.
     */
    private fun cacheDir(ctx: android.content.Context): File =
        File(ctx.filesDir, "poti_cache").also { if (!it.exists()) it.mkdirs() }

    /**
     * Only letters, digits, '_' and '-' are kept, so id "a/b 1" maps to "playlist_ab1.json" and
     * cannot escape the cache directory.
     */
    private fun cacheNameForPlaylist(id: String): String =
        "playlist_${id.filter { it.isLetterOrDigit() || it == '_' || it == '-' }}.json"

    private fun writeCache(name: String, text: String) {
        val ctx = appContext ?: return
        // Write failures are ignored; a failed cache write never fails the request that produced
        // the data.
        runCatching { File(cacheDir(ctx), name).writeText(text) }
    }

    private fun readCacheObject(name: String): JSONObject? {
        val ctx = appContext ?: return null
        val f = File(cacheDir(ctx), name)
        if (!f.exists()) return null
        // An unreadable or corrupt file returns null, exactly like a missing one.
        return runCatching { JSONObject(f.readText()) }.getOrNull()
    }

    /** fromCache — данные взяты из локального кэша, а не с сервера. */
    private fun parseHome(json: JSONObject, fromCache: Boolean) = PotiHome(
        uploaded = json.optJSONObject("uploaded")?.let(::playlistFrom),
        mine = playlistsFrom(json.optJSONArray("mine")),
        saved = playlistsFrom(json.optJSONArray("saved")),
        fromCache = fromCache,
    )

    /** library.php?action=home → {uploaded,mine,saved}; при ошибке — из кэша. */
    suspend fun home(): Result<PotiHome> = withContext(Dispatchers.IO) { runCatching {
        // Any exception in the try (network, HTTP error, bad JSON) switches to home.json; the
        // cached result is marked fromCache = true.
        try {
            val json = get("home")
            writeCache("home.json", json.toString())
            parseHome(json, fromCache = false)
        } catch (e: Exception) {
            // Без кэша возвращается исходная ошибка сети.
            parseHome(readCacheObject("home.json") ?: throw e, fromCache = true)
        }
    } }

    /**
     * Tracks are looked for first inside playlist.tracks and then in a top-level tracks array; if
     * both are absent the list is empty.
     */
    private fun parsePlaylist(json: JSONObject, fromCache: Boolean) = PotiPlaylistDetails(
        playlist = playlistFrom(json.optJSONObject("playlist")),
        tracks = (json.optJSONObject("playlist")?.optJSONArray("tracks") ?: json.optJSONArray("tracks"))
            ?.let { arr -> (0 until arr.length()).mapNotNull { i -> arr.optJSONObject(i)?.let(::trackFrom) } }
            ?: emptyList(),
        fromCache = fromCache,
    )

    /** library.php?action=playlist&id= → {playlist,tracks}; при ошибке — из кэша. */
    suspend fun playlist(id: String): Result<PotiPlaylistDetails> = withContext(Dispatchers.IO) { runCatching {
        // Each playlist id has its own cache file, so an offline view shows the last successful
        // response for that id only.
        try {
            val json = get("playlist", mapOf("id" to id))
            writeCache(cacheNameForPlaylist(id), json.toString())
            parsePlaylist(json, fromCache = false)
        } catch (e: Exception) {
            parsePlaylist(readCacheObject(cacheNameForPlaylist(id)) ?: throw e, fromCache = true)
        }
    } }

    /**
     * library.php?action=search&q= → {tracks:[{id,title,src,playlistTitle,ownerName}], playlists:[…]}.
     * Без массива tracks поиск не падает, а даёт пустой список.
     */
    suspend fun search(query: String): Result<PotiSearchResult> = withContext(Dispatchers.IO) { runCatching {
        val json = get("search", mapOf("q" to query))
        val arr = json.optJSONArray("tracks") ?: JSONArray()
        // Playlists in the search result are parsed with the same playlistsFrom used for home.
        PotiSearchResult((0 until arr.length()).mapNotNull { i ->
            arr.optJSONObject(i)?.let {
                PotiSearchTrack(
                    it.optString("id"),
                    it.optString("title"),
                    it.optString("src"),
                    it.optString("playlistTitle"),
                    it.optString("ownerName"),
                )
            }
        }, playlistsFrom(json.optJSONArray("playlists")))
    } }

    // ---- мутации полок ----------------------------------------------------

    /** Создать полку. */
    suspend fun create(title: String): Result<PotiPlaylist> = withContext(Dispatchers.IO) { runCatching {
        // If the reply has no "playlist" object the result is a playlist with an empty id, not a
        // failure.
        playlistFrom(post("create", JSONObject().put("title", title)).optJSONObject("playlist"))
    } }

    /** Переименовать полку. */
    suspend fun rename(id: String, title: String): Result<Unit> = withContext(Dispatchers.IO) { runCatching {
        // The reply body is ignored; only a non-2xx status, via read, turns into a failure.
        post("rename", JSONObject().put("id", id).put("title", title))
        Unit
    } }

    /** Удалить полку. */
    suspend fun delete(id: String): Result<Unit> = withContext(Dispatchers.IO) { runCatching {
        // Unlike rename, delete also requires success=true in a 2xx reply.
        val r = post("delete", JSONObject().put("id", id))
        // Ответ без success=true — ошибка с текстом сервера или текстом по умолчанию.
        if (!r.optBoolean("success")) throw IOException(r.optString("error", "Не удалось удалить"))
    } }

    /** Добавить трек на полку. */
    suspend fun addTrack(playlistId: String, trackId: String): Result<Unit> = withContext(Dispatchers.IO) { runCatching {
        // Body keys are playlist_id and track_id; the reply content is ignored, as for rename.
        post("addTrack", JSONObject().put("playlist_id", playlistId).put("track_id", trackId))
        Unit
    } }

    suspend fun removeTrack(playlistId: String, trackId: String): Result<Unit> = withContext(Dispatchers.IO) { runCatching {
        post("removeTrack", JSONObject().put("playlist_id", playlistId).put("track_id", trackId))
        Unit
    } }

    /**
     * Импорт трека по ссылке. Операция на сервере долгая, поэтому
     * readTimeout увеличен.
     */
    suspend fun importLink(url: String, title: String = ""): Result<PotiPlaylist> = withContext(Dispatchers.IO) { runCatching {
        val body = JSONObject().apply {
            // With a blank url the title is sent as "filename" instead, and "title" is sent in
            // both cases.
            if (url.isNotBlank()) put("url", url) else put("filename", title)
            put("title", title)
        }
        // The read timeout is 200 s here instead of the 30 s default of post.
        playlistFrom(post("addTrackByLink", body, readTimeoutMs = 200_000)
            .optJSONObject("playlist"))
    } }

    /** «Сохранить себе» полку или убрать из сохранённых. */
    suspend fun setSaved(id: String, saved: Boolean): Result<Unit> = withContext(Dispatchers.IO) { runCatching {
        // This "action" field is in the body and is separate from the query action playlistSocial.
        post("playlistSocial", JSONObject().put("playlist_id", id).put("action", if (saved) "save" else "unsave"))
        Unit
    } }

    /**
     * Залить аудиофайл multipart-запросом (action=uploadTrack). Файл сначала копируется во
     * временный: длина нужна заранее для прогресса и тела фиксированной длины, так что большой
     * файл не собирается в памяти. onProgress(отправлено, всего) считает только байты файла.
     */
    suspend fun upload(
        context: Context,
        uri: Uri,
        displayName: String,
        mimeType: String?,
        onProgress: (Long, Long) -> Unit = { _, _ -> },
    ): Result<PotiTrack> = withContext(Dispatchers.IO) { runCatching {
        // The copy always goes to the same file name in cacheDir, overwriting the previous one; a
        // null input stream from the resolver becomes an IOException.
        val temp = File(context.cacheDir, "poti_upload.tmp")
        context.contentResolver.openInputStream(uri)?.use { input ->
            temp.outputStream().use { output -> input.copyTo(output) }
        } ?: throw IOException("Не удалось прочитать файл")
        // The file length is read after copying, so it is known before any byte is sent.
        val totalBytes = temp.length()
        // The boundary includes the current time in milliseconds so it changes between uploads.
        val boundary = "----PotiUpload${System.currentTimeMillis()}"
        // Если у имени нет известного аудио-расширения, берём его из MIME-типа.
        val ext = displayName.substringAfterLast('.', "").lowercase()
        // Example: displayName "song" with mimeType "audio/x-flac" has no known extension, the
        // MIME suffix is "x-flac", and uploadName becomes "song.flac"; "track.MP3" is kept as is
        // because the check lowercases the extension.
        val uploadName = if (ext in setOf("mp3", "wav", "ogg", "flac")) {
            displayName
        } else when (mimeType?.lowercase()?.substringAfterLast('/')) {
            "mpeg" -> "$displayName.mp3"
            "wav", "x-wav", "vnd.wave" -> "$displayName.wav"
            "ogg" -> "$displayName.ogg"
            "flac", "x-flac" -> "$displayName.flac"
            else -> displayName
        }
        // CR, LF, quote and semicolon would break the filename parameter, so each run of them
        // becomes '_': "a\"b.mp3" becomes "a_b.mp3".
        val fname = uploadName.replace(Regex("""[\r\n";]+"""), "_")
        // Line breaks in the title become spaces so the form field value stays on its part.
        val headerTitle = displayName.replace(Regex("""[\r\n]+"""), " ")
        // Each form field is a boundary line, a Content-Disposition header, an empty line, the
        // value and CRLF.
        fun field(name: String, value: String) =
            "--$boundary\r\n" +
                "Content-Disposition: form-data; name=\"$name\"\r\n\r\n" + value + "\r\n"
        // The head holds the name and title fields plus the headers of the file part; its byte
        // size enters the fixed content length, so any change here changes that sum.
        val head = (
            field("name", headerTitle) +
                field("title", headerTitle) +
                "--$boundary\r\n" +
                "Content-Disposition: form-data; name=\"file\"; filename=\"$fname\"\r\n" +
                "Content-Type: ${mimeType?.ifBlank { null } ?: "audio/mpeg"}\r\n\r\n"
            ).toByteArray()
        // The closing boundary ends with "--"; its bytes are also part of the declared length.
        val tail = "\r\n--$boundary--\r\n".toByteArray()
        try {
            // Only the action is in the query; title and file are in the multipart body.
            val conn = (URL(baseUrl() + API + "?action=uploadTrack")
                .openConnection() as HttpURLConnection).apply {
                connectTimeout = 7000
                readTimeout = 200_000
                requestMethod = "POST"
                doOutput = true
                // Объявленная длина должна точно совпасть с заголовком, файлом и хвостом.
                setFixedLengthStreamingMode(head.size + totalBytes + tail.size)
                setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
                tokenProvider?.invoke()?.takeIf { it.isNotBlank() }?.let {
                    setRequestProperty("X-FMB-Token", it)
                }
            }
            conn.outputStream.use { out: OutputStream ->
                out.write(head)
                // The file is streamed in chunks of up to 64 KiB, and after each chunk onProgress
                // gets the running total: for a 150000-byte file read in full chunks, 65536,
                // 131072, 150000.
                val buffer = ByteArray(65_536)
                var sent = 0L
                FileInputStream(temp).use { input ->
                    while (true) {
                        val n = input.read(buffer)
                        if (n <= 0) break
                        out.write(buffer, 0, n)
                        sent += n
                        onProgress(sent, totalBytes)
                    }
                }
                out.write(tail)
            }
            // The reply is parsed as a track object at the top level, not under a key.
            trackFrom(JSONObject(read(conn)))
        } finally {
            // И при успехе, и при ошибке временная копия удаляется.
            temp.delete()
        }
    } }

    // ---- офлайн-хранилище -------------------------------------------------

    /** <filesDir>/poti_offline/: json-индекс + файлы треков. */
    private fun offlineDir(ctx: Context): File = File(ctx.filesDir, "poti_offline")

    /** Кэш офлайн-индекса в памяти. */
    @Volatile
    private var indexCache: MutableMap<String, MutableMap<String, String>>? = null

    /** playlistId → (trackId → имя файла); index.json читается один раз. */
    @Synchronized
    private fun offlineIndex(ctx: Context): MutableMap<String, MutableMap<String, String>> {
        // After the first load every call returns the same mutable map, and callers change it in
        // place.
        indexCache?.let { return it }
        val f = File(offlineDir(ctx), "index.json")
        // With no index file an empty map is cached and returned, so a later save creates the
        // file.
        if (!f.exists()) return LinkedHashMap<String, MutableMap<String, String>>().also { indexCache = it }
        // A corrupt index also becomes an empty cached map; its entries are lost the next time the
        // index is saved.
        return runCatching {
            val o = JSONObject(f.readText())
            LinkedHashMap<String, MutableMap<String, String>>().also { ix ->
                for (k in o.keys()) {
                    val inner = o.optJSONObject(k) ?: continue
                    ix[k] = LinkedHashMap<String, String>().also { m ->
                        for (tk in inner.keys()) m[tk] = inner.optString(tk)
                    }
                }
            }
        }.getOrElse { LinkedHashMap() }.also { indexCache = it }
    }

    /**
     * The whole index is rewritten as a nested JSON object each time, and the directory is created
     * if needed.
     */
    private fun saveOfflineIndex(ctx: Context, index: Map<String, Map<String, String>>) {
        val o = JSONObject()
        for ((k, m) in index) {
            val inner = JSONObject()
            for ((tk, fn) in m) inner.put(tk, fn)
            o.put(k, inner)
        }
        val dir = offlineDir(ctx).apply { if (!exists()) mkdirs() }
        File(dir, "index.json").writeText(o.toString())
        // The cache is replaced with a copy, so the maps later changed by the caller are no longer
        // the cached ones until the caller saves again.
        indexCache = index.mapValues { it.value.toMutableMap() }.toMutableMap()
    }

    /** Локальный путь скачанного трека или null. */
    fun localTrackPath(context: Context, playlistId: String, trackId: String): String? {
        // Blank ids never match, so a track without a playlist always plays from the network.
        if (playlistId.isBlank() || trackId.isBlank()) return null
        val fn = offlineIndex(context)[playlistId]?.get(trackId) ?: return null
        val f = File(offlineDir(context), fn)
        // A zero-length or missing file counts as not downloaded even if the index still lists it.
        return if (f.exists() && f.length() > 0L) f.absolutePath else null
    }

    fun downloadedCount(context: Context, playlistId: String, tracks: List<PotiTrack>): Int {
        val m = offlineIndex(context)[playlistId] ?: return 0
        // Only tracks in the given list are counted; index entries for other tracks are ignored.
        return tracks.count { tr ->
            val fn = m[tr.id] ?: return@count false
            val f = File(offlineDir(context), fn)
            f.exists() && f.length() > 0L
        }
    }

    /**
     * An empty list is never "downloaded", even when every file of the playlist exists.
     */
    fun isDownloaded(context: Context, playlistId: String, tracks: List<PotiTrack>): Boolean =
        tracks.isNotEmpty() && downloadedCount(context, playlistId, tracks) == tracks.size

    /**
     * Скачана ли полка целиком, когда известно только ожидаемое число треков
     * (без списка треков): в индексе не меньше записей и все файлы непустые.
     */
    fun isPlaylistDownloaded(context: Context, playlistId: String, expectedCount: Int): Boolean {
        if (playlistId.isBlank() || expectedCount <= 0) return false
        val m = offlineIndex(context)[playlistId] ?: return false
        // Example: expectedCount 3 with 2 entries is false; with 4 entries every one of the 4
        // files must still be non-empty.
        if (m.size < expectedCount) return false
        val dir = offlineDir(context)
        return m.values.all { fn -> File(dir, fn).let { it.exists() && it.length() > 0L } }
    }

    /**
     * Скачать недостающие треки полки в файлы и обновить индекс.
     * onProgress(done, total). Возвращает число скачанных треков.
     * Отмена корутины проверяется перед каждым треком; индекс сохраняется после каждого
     * скачанного трека, так что готовые треки остаются и после отмены.
     */
    suspend fun download(
        context: Context,
        playlistId: String,
        tracks: List<PotiTrack>,
        onProgress: (Int, Int) -> Unit = { _, _ -> },
    ): Result<Int> = withContext(Dispatchers.IO) { runCatching {
        // index is the cached map itself; getOrPut adds an empty entry for a new playlist, and
        // that entry is saved even if nothing downloads.
        val index = offlineIndex(context)
        val map = index.getOrPut(playlistId) { mutableMapOf() }
        // A track is needed when it has no index entry or its file is missing or empty, so a
        // repeated call only fetches what is left.
        val needed = tracks.filter {
            it.id !in map || !File(offlineDir(context), map[it.id].orEmpty()).let { f -> f.exists() && f.length() > 0L }
        }
        val dir = offlineDir(context).apply { if (!exists()) mkdirs() }
        var done = 0
        var lastErr: Exception? = null
        needed.forEach { tr ->
            currentCoroutineContext().ensureActive()
            // Progress is reported before each track with the count done so far; there is no final
            // call after the last track.
            onProgress(done, needed.size)
            val url = resolve(tr.src)
            // Tracks whose src resolves to blank are skipped and counted neither as done nor as
            // errors.
            if (url.isBlank()) return@forEach
            // Characters outside letters, digits, '.', '_' and '-' become '_': playlist "p 1" with
            // track "t/2" gives "p_1_t_2.mp3".
            val fname = "${playlistId}_${tr.id}.mp3".replace(Regex("[^a-zA-Z0-9._-]"), "_")
            val out = File(dir, fname)
            // A failure of one track is stored in lastErr and the loop moves on to the next track.
            runCatching {
                val c = URL(url).openConnection() as HttpURLConnection
                c.connectTimeout = 7000; c.readTimeout = 30000; c.doInput = true
                try {
                    // The output file is overwritten, so a leftover empty file from an earlier
                    // attempt is replaced.
                    c.inputStream.use { ins -> out.outputStream().use { os -> ins.copyTo(os) } }
                } finally {
                    c.disconnect()
                }
            }.onSuccess {
                // Only a non-empty file is indexed and counted, and the index is saved at once so
                // it survives a later cancellation or crash.
                if (out.length() > 0L) { map[tr.id] = fname; done++; saveOfflineIndex(context, index) }
                else out.delete()
            }.onFailure { lastErr = it as? Exception }
        }
        // Final save that also stores the playlist entry when no track succeeded.
        saveOfflineIndex(context, index)
        // The call fails only when there was work, nothing succeeded and some track failed; a
        // partial success returns the count and drops the errors.
        if (needed.isNotEmpty() && done == 0 && lastErr != null) throw lastErr!!
        done
    } }

    /** Удалить файлы полки (и запись в индексе). Вернуть число удалённых. */
    fun removeDownload(context: Context, playlistId: String): Int {
        val index = offlineIndex(context)
        // The playlist entry is removed before deleting files, so it disappears from the index
        // even if some deletions fail.
        val m = index.remove(playlistId) ?: return 0
        var n = 0
        val dir = offlineDir(context)
        // Only files that were actually deleted are counted, so the result can be lower than the
        // number of entries.
        m.values.forEach { fn -> if (File(dir, fn).delete()) n++ }
        saveOfflineIndex(context, index)
        return n
    }
}
