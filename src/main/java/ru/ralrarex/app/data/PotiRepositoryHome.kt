package ru.ralrarex.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Главная: из сети с сохранением в кэш home.json; при ошибке сети — из кэша (stale).
 */
suspend fun PotiRepository.home(): Result<PotiHome> = withContext(Dispatchers.IO) {
    var net = runCatching {
        val body = get("home").toString()
        writeCache("home.json", body)
        parseHome(JSONObject(body), false)
    }
    // On network failure, fall back to the cached copy, marked as stale.
    net.exceptionOrNull()?.let { err ->
        net = runCatching {
            // With no cache, the original network error is returned.
            val obj = readCacheObject("home.json") ?: throw err
            parseHome(obj, true)
        }
    }
    net
}
