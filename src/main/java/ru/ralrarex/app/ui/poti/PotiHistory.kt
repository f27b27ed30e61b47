/*
 * Keeps the most recently opened playlists in shared preferences as one string, with one entry per
 * line and fields joined by a separator character. record moves a playlist to the front, drops any
 * older copy of it and keeps at most six entries. list parses the string back and skips lines that
 * have no id.
 */
package ru.ralrarex.app.ui.poti

import android.content.Context
import android.content.SharedPreferences
import ru.ralrarex.app.data.PotiPlaylist

/** Последние открытые плейлисты (не более [MAX]). */
object PotiHistory {
    private const val PREFS = "fmb_poti_recent"
    private const val KEY = "items"
    private const val MAX = 6
    private const val SEP = "\u0001"

    data class Entry(val id: String, val title: String, val cover: String)

    fun record(context: Context, playlist: PotiPlaylist) {
        /**
         * Blank ids are never stored, because list would drop them anyway.
         */
        if (playlist.id.isBlank()) return
        val items = list(context).filter { it.id != playlist.id }
        val next = listOf(Entry(playlist.id, playlist.title, playlist.cover)) + items
        save(context, next.take(MAX))
    }

    fun list(context: Context): List<Entry> {
        val raw = prefs(context).getString(KEY, "") ?: ""
        if (raw.isBlank()) return emptyList()
        return raw.split("\n").mapNotNull { line ->
            val parts = line.split(SEP)
            // A line needs at least an id and a title, and a missing cover part becomes an empty
            // string.
            if (parts.size >= 2 && parts[0].isNotBlank()) {
                Entry(parts[0], parts[1], if (parts.size > 2) parts[2] else "")
            } else null
        }
    }

    fun clear(context: Context) {
        prefs(context).edit().remove(KEY).apply()
    }

    private fun save(context: Context, entries: List<Entry>) {
        val raw = entries.joinToString("\n") { "${it.id}$SEP${it.title}$SEP${it.cover}" }
        prefs(context).edit().putString(KEY, raw).apply()
    }

    private fun prefs(context: Context): SharedPreferences = context.applicationContext
        .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
