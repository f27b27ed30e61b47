package ru.ralrarex.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

suspend fun PotiRepository.search(query: String): Result<PotiSearchResult> = withContext(Dispatchers.IO) {
    runCatching {
        val json = get(
            "search",
            mapOf("q" to query)
        )

        // A missing tracks array gives an empty list instead of failing the search.
        val tracksArray = json.optJSONArray("tracks") ?: JSONArray()
        val tracks = buildList {
            for (i in 0 until tracksArray.length()) {
                // Entries that are not objects are skipped. Missing fields become empty strings
                // through optString.
                val item = tracksArray.optJSONObject(i) ?: continue

                add(
                    PotiSearchTrack(
                        item.optString("id"),
                        item.optString("title"),
                        item.optString("src"),
                        item.optString("playlistTitle"),
                        item.optString("ownerName")
                    )
                )
            }
        }

        val playlists = playlistsFrom(
            json.optJSONArray("playlists")
        )

        PotiSearchResult(
            tracks,
            playlists
        )
    }
}
