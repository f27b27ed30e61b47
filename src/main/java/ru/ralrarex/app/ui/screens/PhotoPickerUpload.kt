/*
 * Converts picked image URIs into media items on the IO dispatcher and appends them to the shared
 * media list, with busy set while this runs.
 */
package ru.ralrarex.app.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.ralrarex.app.data.MediaItem
import ru.ralrarex.app.util.MediaUtils

internal suspend fun uploadPickedPhotos(
    busyState: MutableState<Boolean>,
    uris: List<Uri>,
    context: Context,
    mediaState: MutableState<List<MediaItem>>,
) {
    busyState.value = true
    val added = withContext(Dispatchers.IO) {
        // URIs that uriToMediaItem maps to null are dropped.
        uris.mapNotNull { uri -> MediaUtils.uriToMediaItem(context, uri) }
    }
    // Existing items come first, so with 8 attached and 5 picked the last 3 picks are cut.
    mediaState.value = (mediaState.value + added).take(10)
    busyState.value = false
}
