package ru.ralrarex.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun PotiRepository.removeTrack(
    playlistId: String,
    trackId: String
): Result<Unit> = withContext(Dispatchers.IO) {
    runCatching {
        // The response is discarded, so the Result only reports success or the thrown exception.
        post(
            "remove_track",
            JSONObject()
                .put("playlistId", playlistId)
                .put("trackId", trackId)
        )

        Unit
    }
}
