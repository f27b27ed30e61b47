package ru.ralrarex.app.data

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun PotiRepository.delete(id: String): Result<Unit> = withContext(Dispatchers.IO) {
    runCatching {
        val r = get("delete", mapOf("id" to id))
        // Any reply without success set to true is a failure, carrying the server's error text or
        // a default.
        if (!r.optBoolean("success")) {
            throw IOException(r.optString("error", "Не удалось удалить"))
        }
    }
}
