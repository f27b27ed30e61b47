/*
 * Follows the same flow as uploadPickedPhotos, but each URI becomes a raw media item bounded by a
 * byte limit taken from the current user.
 */
package ru.ralrarex.app.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.ralrarex.app.data.MediaItem
import ru.ralrarex.app.data.User
import ru.ralrarex.app.util.MediaUtils

internal suspend fun uploadPickedVideos(
    busyState: MutableState<Boolean>,
    meState: State<User?>,
    uris: List<Uri>,
    context: Context,
    mediaState: MutableState<List<MediaItem>>,
) {
    busyState.value = true
    // The limit is read once, from the user at call time, before the IO work starts.
    val limit = MediaUtils.uploadLimitBytes(meState.value)
    val added = withContext(Dispatchers.IO) {
        uris.mapNotNull { uri -> MediaUtils.uriToRawMediaItem(context, uri, limit) }
    }
    // The list is capped at 10, as with photos. URIs for which uriToRawMediaItem returned null
    // were already dropped.
    mediaState.value = (mediaState.value + added).take(10)
    busyState.value = false
}
