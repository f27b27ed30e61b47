package ru.ralrarex.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Runs on the IO dispatcher. If fetching, caching or parsing fails, the cached copy is used, and
 * without one the original error is returned.
 */
suspend fun PotiRepository.playlist(id: String): Result<PotiPlaylistDetails> = withContext(Dispatchers.IO) {
    runCatching {
        val json = get(
            "playlist",
            mapOf("id" to id)
        ).toString()

        writeCache(
            cacheNameForPlaylist(id),
            json
        )

        parsePlaylist(
            JSONObject(json),
            false
        )
    }.recoverCatching { error ->
        // Fall back to the cached copy when the request fails
        val cached = readCacheObject(
            cacheNameForPlaylist(id)
        ) ?: throw error

        parsePlaylist(cached, true)
    }
}
