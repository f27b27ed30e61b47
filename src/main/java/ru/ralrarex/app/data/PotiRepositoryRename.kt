package ru.ralrarex.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun PotiRepository.rename(
    id: String,
    title: String
): Result<Unit> = withContext(Dispatchers.IO) {
    runCatching {
        // A failing post becomes a failed Result rather than an exception thrown to the caller.
        post(
            "rename",
            JSONObject()
                .put("id", id)
                .put("title", title)
        )

        Unit
    }
}
