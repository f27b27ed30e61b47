package ru.ralrarex.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Импорт внешней ссылки через сервер. Таймаут увеличен до 5 минут.
 */
suspend fun PotiRepository.importLink(url: String, title: String): Result<PotiPlaylist> = withContext(Dispatchers.IO) {
    runCatching {
        val body = JSONObject().put("url", url).put("title", title)
        // 300000 ms, five minutes, since the server does the import.
        val r = post("import_link", body, 300_000)
        playlistFrom(r.optJSONObject("playlist"))
    }
}
