/*
 * Builds a MediaItem from a picked content URI. It looks up the URI's display name, applies the
 * current user's upload limit and converts the URI through MediaUtils, naming the result "файл"
 * when no name was found.
 */
package ru.ralrarex.app.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import ru.ralrarex.app.data.MediaItem
import ru.ralrarex.app.data.User
import ru.ralrarex.app.util.MediaUtils

internal suspend fun CoroutineScope.loadMediaItem(
    context: Context,
    uri: Uri,
    me: State<User?>,
): MediaItem? {
    // Display name from the content provider; any failure just leaves it unknown
    val name = runCatching {
        context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            val nameColumn = cursor.getColumnIndex("_display_name")
            if (nameColumn >= 0 && cursor.moveToFirst()) {
                cursor.getString(nameColumn)
            } else {
                null
            }
        }
    }.getOrNull()
    val limit = MediaUtils.uploadLimitBytes(me.value)
    // A null from uriToRawMediaItem is returned as null; otherwise only the name field of the item
    // is replaced.
    return MediaUtils.uriToRawMediaItem(context, uri, limit)?.copy(name = name ?: "файл")
}
