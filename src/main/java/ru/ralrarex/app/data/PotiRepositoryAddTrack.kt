package ru.ralrarex.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** Добавляет трек в плейлист. */
suspend fun PotiRepository.addTrack(playlistId: String, trackId: String): Result<Unit> = withContext(Dispatchers.IO) {
    runCatching {
        val body = JSONObject().put("playlistId", playlistId).put("trackId", trackId)
        // The reply is not read; only a thrown error from post makes the result a failure.
        post("add_track", body)
    }
}
