/*
 * Keeps shelves and songs in memory and answers every library action from one handler. The shelf
 * id comes from the body (playlist_id, then id) or else from the id query parameter. Renaming,
 * deleting and changing tracks go through own, which admits only the owner of a non-system shelf.
 * Each user's uploads shelf, keyed up-<userId>, is created on first use. Multipart bodies are
 * split as ISO-8859-1 text, which maps each byte to one char and back, so file bytes survive the
 * split.
 */
package ru.ralrarex.stub

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

/**
 * Медиатека FMBpoti стенд-ина: fmbpoti/api/library.php?action=… (GET с параметрами, POST с JSON, загрузка
 * multipart). Действия — как в PotiRepository: home, playlist&id, search&q, create {title}, rename {id,title},
 * delete {id}, addTrack/removeTrack {playlist_id, track_id}, addTrackByLink {url|filename, title},
 * playlistSocial {playlist_id, action: save|unsave}, uploadTrack (multipart: title, file).
 * У каждого пользователя есть системная полка «Загруженные», куда попадают его загрузки.
 */
internal class StubPoti(private val s: StubServer) {
    class Shelf(val id: String, var title: String, val ownerId: String, val system: Boolean, val createdAt: Long) {
        val tracks = mutableListOf<String>()
        val savedBy = mutableSetOf<String>()
    }
    class Song(val id: String, val title: String, val src: String, val createdAt: Long)

    val shelves = linkedMapOf<String, Shelf>()
    val songs = mutableMapOf<String, Song>()

    fun handle(c: StubServer.Call, action: String): JsonElement = with(s) {
        val me = me(c)
        val b = c.body
        fun shelf(id: String) = shelves[id] ?: fail(404, "Полка не найдена")
        fun own(id: String) = shelf(id).also { if (it.ownerId != me || it.system) fail(403, "Нет прав") }
        fun uploaded() = shelves.getOrPut("up-$me") { Shelf("up-$me", "Загруженные", me, true, now()) }
        fun songJson(t: Song, on: Shelf? = null) = obj("id" to t.id, "title" to t.title, "src" to t.src, "cover" to "",
            "createdAt" to t.createdAt, "playlistTitle" to on?.title, "ownerName" to on?.let { users[it.ownerId]?.username })
        fun shelfJson(p: Shelf, withTracks: Boolean = false) = obj("id" to p.id, "title" to p.title, "cover" to "",
            "count" to p.tracks.size, "ownerId" to p.ownerId, "ownerName" to users[p.ownerId]?.username, "isMine" to (p.ownerId == me),
            "isSystem" to p.system, "isSaved" to (me in p.savedBy), "createdAt" to p.createdAt,
            "tracks" to if (withTracks) JsonArray(p.tracks.mapNotNull { songs[it] }.map { songJson(it) }) else null)
        fun addSong(title: String, src: String) = Song(newId("tr"), title, src, now()).also { songs[it.id] = it; uploaded().tracks += it.id }
        val pid = b.str("playlist_id", "id").ifBlank { c.query["id"].orEmpty() }
        val tid = b.str("track_id")
        when (action) {
            "home" -> ok("uploaded" to shelfJson(uploaded()),
                "mine" to JsonArray(shelves.values.filter { it.ownerId == me && !it.system }.map { shelfJson(it) }),
                "saved" to JsonArray(shelves.values.filter { me in it.savedBy }.map { shelfJson(it) }))
            "playlist" -> ok("playlist" to shelfJson(shelf(pid), withTracks = true))
            "search" -> {
                val q = c.query["q"].orEmpty().trim()
                val found = shelves.values.flatMap { p -> p.tracks.mapNotNull { songs[it] }.filter { it.title.contains(q, true) }.map { it to p } }
                ok("tracks" to JsonArray(found.distinctBy { it.first.id }.map { (t, p) -> songJson(t, p) }),
                    "playlists" to JsonArray(shelves.values.filter { !it.system && it.title.contains(q, true) }.map { shelfJson(it) }))
            }
            "create" -> {
                val p = Shelf(newId("pl"), b.str("title").trim().ifEmpty { fail(400, "Пустое название") }, me, false, now())
                shelves[p.id] = p
                ok("playlist" to shelfJson(p))
            }
            "rename" -> { own(pid).title = b.str("title").trim().ifEmpty { fail(400, "Пустое название") }; ok() }
            "delete" -> { shelves.remove(own(pid).id); ok() }
            "addTrack" -> {
                val p = own(pid)
                if (tid !in songs) fail(404, "Трек не найден")
                if (tid !in p.tracks) p.tracks += tid
                ok()
            }
            "removeTrack" -> { own(pid).tracks -= tid; ok() }
            // Стенд-ин не ходит во внешнюю сеть: трек хранит саму ссылку.
            "addTrackByLink" -> {
                val src = b.str("url", "filename").trim().ifEmpty { fail(400, "Нет ссылки") }
                addSong(b.str("title").ifBlank { src.substringAfterLast('/') }, src)
                ok("playlist" to shelfJson(uploaded()))
            }
            "playlistSocial" -> {
                val p = shelf(pid)
                if (b.str("action") == "save") p.savedBy += me else p.savedBy -= me
                ok()
            }
            "uploadTrack" -> {
                val parts = multipart(c)
                val (name, bytes) = parts["file"] ?: fail(400, "Нет файла")
                val mime = when (name.substringAfterLast('.').lowercase()) {
                    "wav" -> "audio/wav"; "ogg" -> "audio/ogg"; "flac" -> "audio/flac"; else -> "audio/mpeg"
                }
                val title = parts["title"]?.second?.toString(Charsets.UTF_8)?.ifBlank { null } ?: name.substringBeforeLast('.')
                val song = songJson(addSong(title, save(mime, bytes)))
                JsonObject(song.jsonObject + ("track" to song))
            }
            else -> fail(404, "Неизвестное действие")
        }
    }

    /** Части multipart/form-data: имя поля → (имя файла, байты). */
    private fun multipart(c: StubServer.Call): Map<String, Pair<String, ByteArray>> {
        val boundary = c.contentType.substringAfter("boundary=", "").trim('"')
        if (boundary.isEmpty()) return emptyMap()
        return String(c.raw, Charsets.ISO_8859_1).split("--$boundary").mapNotNull { part ->
            val head = part.substringBefore("\r\n\r\n", "")
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@mapNotNull null
            val file = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1).orEmpty()
            name to (file to part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1))
        }.toMap()
    }
}
