package ru.ralrarex.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The flag chooses the endpoint, save or unsave. The response is ignored.
 */
suspend fun PotiRepository.setSaved(saved: Boolean, id: String): Result<Unit> = withContext(Dispatchers.IO) {
    runCatching {
        get(
            if (saved) "save" else "unsave",
            mapOf("id" to id)
        )
        Unit
    }
}
