package ru.ralrarex.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun PotiRepository.create(title: String): Result<PotiPlaylist> = withContext(Dispatchers.IO) {
    runCatching {
        val body = JSONObject().put("title", title)
        // The new playlist is read from the "playlist" field of the reply.
        playlistFrom(post("create", body).optJSONObject("playlist"))
    }
}
